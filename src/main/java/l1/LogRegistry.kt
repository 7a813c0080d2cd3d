/*
 * current() always returns null, so callers never get a ConfigLogger; ConfigLogger is a fun
 * interface taking a message and its source.
 */
package l1

/**
 * The config log. This app keeps none, so current() has no logger.
 */
object LogRegistry {
    fun current(): ConfigLogger? = null

    fun interface ConfigLogger {
        fun log(message: String, source: String)
    }
}
