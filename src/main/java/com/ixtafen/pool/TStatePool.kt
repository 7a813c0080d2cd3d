/*
 * Keyed state pool that creates an Entry for each key on first use, stores it in a concurrent map
 * and reads or writes values through it. Every read flushes and refreshes the entry first; writes
 * skip that step. A new key's handler comes from the registered creators before falling back to
 * createStateValue, which subclasses override.
 */
package com.ixtafen.pool

import java.util.concurrent.ConcurrentHashMap

import registry.CreatorRegistry
import state.StateValue

open class TStatePool<K, V> {

    private val entries = ConcurrentHashMap<K, Entry<K, V>>()

    operator fun get(key: K): V? {
        return getEntry(key, true).getValue()
    }

    operator fun set(key: K, value: V) {
        getEntry(key, false).setValue(value)
    }

    protected fun obtainEntry(key: K, defValue: V?, isUpdate: Boolean): Entry<K, V> {
        var entry = entries[key]
        if (entry == null) {
            // Once any creator is registered, the registry is asked first, and a null result falls
            // back to createStateValue.
            val handler: StateValue<K, V> = creators?.create(key) ?: createStateValue(key)
            entry = Entry(key, handler)
            // A default is stored only when the entry is first created, with flag 100 and no
            // change notification.
            if (defValue != null) {
                entry.assignValue(defValue, 100, false)
            }
            entries[key] = entry
        }

        if (isUpdate) {
            entry.flush()
            entry.refresh()
        }

        return entry
    }

    fun getEntry(key: K, isUpdate: Boolean): Entry<K, V> {
        return obtainEntry(key, null, isUpdate)
    }

    protected fun getEntryWithDefault(key: K, defValue: V): Entry<K, V> {
        return obtainEntry(key, defValue, true)
    }

    protected open fun createStateValue(key: K): StateValue<K, V> {
        return StateValue()
    }

    private var creators: CreatorRegistry<K, V>? = null
    fun registerCreator(creator: (key: K) -> StateValue<K, V>?) {
        var registry = creators
        if (registry == null) {
            registry = CreatorRegistry()
            creators = registry
        }
        registry.register(creator)
    }

}
