/*
 * Gives the wall-clock time in epoch milliseconds.
 */
package policyutil

object TimeSource {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
