/*
 * Reads a String preference; ?: default turns a stored null into the default.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal val StringReader = { prefs: SharedPreferences, key: String, default: String ->
    prefs.getString(key, default) ?: default
}
