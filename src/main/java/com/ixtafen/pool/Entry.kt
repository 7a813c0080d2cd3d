/*
 * Holds one keyed state slot and forwards reads and writes to a replaceable StateValue handler.
 * The handler is bound back to this entry on construction and again whenever it is replaced.
 * Writes pass an integer flag to the handler (400 from setValue) and notify it of the change.
 * setHandler puts a proxy in front of the current handler and sets flag bit 1. The enabled switch,
 * priority, sequence and flags bitmask are kept locally, and flag bits 8 and 4 block enabling and
 * disabling respectively.
 */
package com.ixtafen.pool

import registry.StateCreator
import registry.StateListener
import state.StateValue

class Entry<K, V>(private val key: K, private var handler: StateValue<K, V>) {

    private var enabled: Boolean = true
    private var priority: Int = 0
    private var flags: Int = 0
    private var sequence: Int = 0

    init {
        handler.bind(this)
    }

    fun getValue(): V? {
        return handler.getValue()
    }

    fun getBoolean(): Boolean? {
        return handler.getBoolean()
    }

    fun getLong(): Long? {
        return handler.getLong()
    }

    fun setValue(value: V) {
        handler.putValue(value, 400)
        handler.notifyChange()
    }

    fun refresh(immediate: Boolean = false) {
        // Reloads only when notifyChange returns false and the caller asked for an immediate
        // refresh; the value read afterwards is discarded.
        if (!handler.notifyChange() && immediate) {
            handler.reload()
            getValue()
        }
    }

    fun flush() {
        handler.prepare()
    }

    fun assignValue(value: V, flags: Int, refresh: Boolean) {
        handler.putValue(value, flags)
        if (refresh) {
            handler.notifyChange()
        }
    }

    fun hasFlag(flag: Int): Boolean {
        // True only when every bit of flag is set: with flags 5, flag 4 gives true and flag 6
        // gives false.
        return (this.flags and flag) == flag
    }

    val string: String?
        get() = handler.getString()

    val int: Int?
        get() = handler.getInt()

    fun getCallback(): StateListener<K, V>? {
        return null
    }

    val creator: StateCreator<K, V>?
        get() = null

    fun getPriority(): Int {
        return priority
    }

    fun getSequence(): Int {
        return sequence
    }

    fun setSequence(sequence: Int) {
        this.sequence = sequence
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    // The new proxy wraps the current handler and takes its place
    fun setHandler(proxy: StateValue<K, V>) {
        proxy.setSource(handler)
        handler = proxy
        handler.bind(this)
        addFlag(1)
    }

    fun addFlag(flag: Int) {
        this.flags = this.flags or flag
    }

    fun isFlagClear(flag: Int): Boolean {
        return (flag and flags) == 0
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled) {
            if (hasFlag(8)) {
                return
            }
        } else if (hasFlag(4)) {
            return
        }

        this.enabled = enabled
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    companion object
}
