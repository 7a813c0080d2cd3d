/*
 * Wraps SharedPreferences so that typed reads do not throw. Each getter passes its key and default
 * to getValue along with the matching reader lambda. getValue runs that reader only when the key
 * exists, and returns the default when the key is absent or when the read throws.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

internal class PolicySafeSharedPreferences(private var instance: SharedPreferences) {

    fun contains(key: String): Boolean {
        return instance.contains(key)
    }

    fun edit(): SharedPreferences.Editor {
        return instance.edit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getValue(key, defValue, BooleanReader)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return getValue(key, defValue, FloatReader)
    }

    fun getInt(key: String, defValue: Int): Int {
        return getValue(key, defValue, IntReader)
    }

    fun getLong(key: String, defValue: Long): Long {
        return getValue(key, defValue, LongReader)
    }

    fun getString(key: String, defValue: String): String {
        return getValue(key, defValue, StringReader)
    }

    /**
     * A reader lambda whose first parameter is SharedPreferences fits this receiver type. For
     * example, getInt on a key that holds a String throws ClassCastException, so the fallback is
     * returned instead.
     */
    fun <T> getValue(
        key: String,
        fallback: T,
        call: SharedPreferences.(key: String, fallback: T) -> T
    ): T {
        return if (instance.contains(key)) {
            try {
                instance.call(key, fallback)
            } catch (e: Exception) {
                // any read failure falls back to the default
                fallback
            }
        } else {
            fallback
        }
    }

}
