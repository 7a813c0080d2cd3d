package state

import com.ixtafen.pool.Entry

/**
 * The handler behind one pool entry: holds the value in memory. A proxy installed with setSource
 * falls back to the handler it replaced while it holds no value of its own.
 */
open class StateValue<K, V> {
    /**
     * Set by bind, and subclasses may read it.
     */
    protected var entry: Entry<K, V>? = null
    private var value: V? = null
    private var source: StateValue<K, V>? = null

    fun bind(entry: Entry<K, V>) {
        this.entry = entry
    }

    /**
     * A null value here, not only one that was never put, falls through to source.
     */
    open fun getValue(): V? = value ?: source?.getValue()

    /**
     * There is no conversion, so a stored String "true" gives null.
     */
    fun getBoolean(): Boolean? = getValue() as? Boolean

    /**
     * Any Number works. For example, an Int 5 gives 5L, and a Double 2.9 gives 2.
     */
    fun getLong(): Long? = (getValue() as? Number)?.toLong()

    fun getInt(): Int? = (getValue() as? Number)?.toInt()

    fun getString(): String? = getValue()?.toString()

    /**
     * flags tell where the value comes from (100 a default, 400 a set); the value is kept either
     * way.
     */
    open fun putValue(value: V, flags: Int) {
        this.value = value
    }

    /**
     * True when a listener was told of the change. Entries have no state listener (Entry's
     * callback is null), so nobody is told.
     */
    open fun notifyChange(): Boolean = false

    open fun reload() {}

    open fun prepare() {}

    /**
     * Replaces any earlier source; only getValue reads it.
     */
    fun setSource(source: StateValue<K, V>) {
        this.source = source
    }
}
