/*
 * Keeps debugger values in PreferenceStore's "ew_debugger" store, keyed by name, with an in-memory
 * cache of Info handles.
 */
package com.ixtafen.debugger

import java.util.concurrent.ConcurrentHashMap
import storage.PreferenceStore

/**
 * The debugger's values, kept on the device so that they hold after a restart.
 */
object DebuggerDataManager {
    val POOL = Pool()

    class Pool {
        private val infos = ConcurrentHashMap<String, Info>()

        /** The entry of key; create keeps a new entry in the pool. */
        fun getInfo(key: String, create: Boolean): Info =
            infos[key] ?: Info(key).also { if (create) infos[key] = it }

        fun putString(key: String, value: String) {
            getInfo(key, true).putString(value)
        }
    }

    /**
     * Info holds only its key, so an uncached handle reads and writes the same stored value as a
     * cached one.
     */
    class Info(private val key: String) {
        fun stringValue(): String? = PreferenceStore.read(key, "ew_debugger")

        internal fun putString(value: String) {
            PreferenceStore.write(key, value, "ew_debugger")
        }
    }
}
