/*
 * Extension on JSONObject that returns the best-matching localized string.
 */
package com.ixtafen.service.core

import org.json.JSONObject
import java.util.Locale

/**
 * The entry of a {"en": ..., "zh-CN": ...} text for the device's language: the full tag first
 * ("zh-CN", "zh_CN"), then the language ("zh"), then "en", "default", or the first entry. Null
 * when there is none.
 */
fun JSONObject.localizedText(): String? {
    val locale = Locale.getDefault()
    // toLanguageTag joins with a hyphen ("zh-CN") and gives "und" for an empty locale; the
    // underscore form matches keys written that way.
    val keys = listOf(locale.toLanguageTag(), "${locale.language}_${locale.country}", locale.language, "en", "default")
    for (key in keys) {
        if (has(key)) return optString(key)
    }
    val first = keys().asSequence().firstOrNull() ?: return null
    return optString(first)
}
