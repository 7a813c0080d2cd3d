/*
 * Wraps one resolved config string with its source and turns it into a String, Boolean or Int when
 * read.
 */
package p1

import com.ixtafen.config.EwConfigSDK.ValueSource

/**
 * A resolved config value and where it came from. While locked, overrideSource leaves the source
 * as it is.
 */
open class ConfigValue(source: ValueSource, private val value: String?) {
    /**
     * Only overrideSource changes it, and only while the value is unlocked.
     */
    var source: ValueSource = source
        private set
    var locked = false

    fun overrideSource(source: ValueSource) {
        if (!locked) {
            this.source = source
        }
    }

    /** A null value reads as "". */
    fun asString(): String = value ?: ""

    /** Throws unless the text is "true" or "false". */
    fun asBoolean(): Boolean = asString().toBooleanStrict()

    /** Throws unless the text is a whole number. */
    fun asInt(): Int = asString().trim().toInt()

    /**
     * Prints the value, with null as "", and never the source.
     */
    override fun toString(): String = asString()
}

/**
 * ConfigEntry is another name for the same class, so the two can be used in place of each other.
 */
typealias ConfigEntry = ConfigValue
