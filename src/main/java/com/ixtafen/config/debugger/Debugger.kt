/*
 * Holds the config debugger's on/off switch, stored through DebuggerDataManager.POOL, and an
 * in-memory map that keeps the latest ConfigValue recorded for each key.
 */
package com.ixtafen.config.debugger

import com.ixtafen.debugger.DebuggerDataManager
import java.util.concurrent.ConcurrentHashMap
import p1.ConfigValue

/**
 * The config side of the debugger. Its switch ("修改在线参数", kept in the debugger pool) lets
 * the "config_" overrides win over every source; record keeps the last value of each key.
 */
object Debugger {
    private val enableInfo = BoolInfo("debugger_config_enabled")
    private val records = ConcurrentHashMap<String, ConfigValue>()

    /**
     * Read again from storage on every access, so a change made through BoolInfo shows at once.
     */
    val isEnabled: Boolean
        get() = enableInfo.value

    fun record(key: String, value: ConfigValue) {
        records[key] = value
    }

    fun getBoolInfo(): BoolInfo? = enableInfo

    /** Titles and descriptions of keys, for the rows that show them; this app describes none. */
    fun getInfoMap(): Map<String, KeyInfo> = emptyMap()

    class BoolInfo(private val key: String) {
        // Only the exact stored string "true" counts as on; a missing entry reads as off.
        var value: Boolean
            get() = DebuggerDataManager.POOL.getInfo(key, false).stringValue() == "true"
            set(value) = DebuggerDataManager.POOL.putString(key, value.toString())
    }

    class KeyInfo(val title: String?, val description: String?)
}
