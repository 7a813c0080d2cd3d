/*
 * Reads a Long preference; getLong throws ClassCastException if the key holds another type.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal val LongReader = { prefs: SharedPreferences, key: String, default: Long ->
    prefs.getLong(key, default)
}
