/*
 * Reads an Int preference; getInt throws ClassCastException if the key holds another type.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal val IntReader = { prefs: SharedPreferences, key: String, default: Int ->
    prefs.getInt(key, default)
}
