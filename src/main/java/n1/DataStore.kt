/*
 * Stores are identified by name and map string keys to ConfigValue; a null from load means no
 * value.
 */
package n1

import p1.ConfigValue

/**
 * Where a config source keeps the values it resolved.
 */
interface DataStore {
    val name: String

    fun load(key: String): ConfigValue?

    /** persist false keeps nothing. */
    fun save(key: String, value: ConfigValue, persist: Boolean)
}
