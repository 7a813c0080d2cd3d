/*
 * Gives typed access over a key-value store that subclasses supply via getValue and saveValue.
 * Getters validate the key with KeyValidator and cast with as?, so a missing or mistyped value
 * reads as null. Setters compare against the matching getter and, only on a change, notify
 * EwTriggerSDK and then save.
 */
package com.ixtafen.status.imp

import c3.KeyValidator
import com.ixtafen.status.EwTriggerSDK

abstract class StatusPool {
    //拿到参数值，如果有自行定义的动态参数，可以在这里返回。
    abstract fun getValue(key: String): Any?

    /**
     * 保存参数，自行实现
     * @param key 参数名
     * @param value 参数值
     */
    abstract fun <T> saveValue(key: String, value: T)

    private fun <T> setIfChanged(
        key: String,
        value: T,
        getter: (String) -> T?
    ) {
        val oldValue = getter(key)
        // 只有在值不同的情况下才真正设置值
        if (value != oldValue) {
            // Because the getter casts with as?, a stored value of another type counts as null:
            // setInt("a", 3) over a stored String "3" notifies with oldValue null and saves.
            // Listeners run before saveValue.
            EwTriggerSDK.triggerStatusChange(key, value as Any, oldValue, this)
            saveValue(key, value)
        }
    }

    fun getBoolean(key: String): Boolean? {
        KeyValidator.checkKey(key)
        return getValue(key) as? Boolean
    }

    fun getFloat(key: String): Float? {
        KeyValidator.checkKey(key)
        return getValue(key) as? Float
    }

    fun getInt(key: String): Int? {
        KeyValidator.checkKey(key)
        return getValue(key) as? Int
    }

    fun getLong(key: String): Long? {
        KeyValidator.checkKey(key)
        return getValue(key) as? Long
    }

    fun getString(key: String): String? {
        KeyValidator.checkKey(key)
        return getValue(key) as? String
    }

    fun setFloat(key: String, value: Float) {
        setIfChanged(key, value) { getFloat(it) }
    }

    fun setInt(key: String, value: Int) {
        setIfChanged(key, value) { getInt(it) }
    }

    fun setLong(key: String, value: Long) {
        setIfChanged(key, value) { getLong(it) }
    }

    fun setString(key: String, value: String) {
        setIfChanged(key, value) { getString(it) }
    }

    fun setBoolean(key: String, value: Boolean) {
        setIfChanged(key, value) { getBoolean(it) }
    }
}
