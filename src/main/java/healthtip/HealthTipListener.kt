/*
 * The Boolean argument carries the new state, true meaning enabled.
 */
package healthtip

/**
 * Told when the play-time health tip turns on or off.
 */
interface HealthTipListener {
    fun setHealthTipEnabled(enabled: Boolean)
}
