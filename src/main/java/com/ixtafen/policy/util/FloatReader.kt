/*
 * Reads a Float preference; getFloat throws ClassCastException if the key holds another type.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal val FloatReader = { prefs: SharedPreferences, key: String, default: Float ->
    prefs.getFloat(key, default)
}
