/*
 * Reads a Boolean preference; getBoolean throws ClassCastException if the key holds another type.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal val BooleanReader = { prefs: SharedPreferences, key: String, default: Boolean ->
    prefs.getBoolean(key, default)
}
