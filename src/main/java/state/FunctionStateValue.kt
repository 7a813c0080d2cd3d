/*
 * Wraps a function whose answer is the entry's value; the answer is computed anew on each read and
 * never cached.
 */
package state

/**
 * A value computed on every read.
 */
class FunctionStateValue(private val function: () -> Any?) : StateValue<String, Any?>() {
    override fun getValue(): Any? = function()
}
