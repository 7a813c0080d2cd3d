/*
 * Tells whether a birthday, given in epoch milliseconds, lies less than 18 years before the SDK's
 * current time.
 */
package policyutil

import com.ixtafen.policy.EwPolicySDK
import java.util.Calendar

/**
 * Under 18 at the current time. An unknown birthday (0) does not count as a minor.
 */
object AgeChecker {
    fun isMinor(birthdayMillis: Long): Boolean {
        // A zero or negative birthday is taken as unknown.
        if (birthdayMillis <= 0L) {
            return false
        }
        val adult = Calendar.getInstance().apply {
            timeInMillis = birthdayMillis
            // The cut-off is the 18th birthday at the same clock time, worked out by Calendar in
            // the default time zone.
            add(Calendar.YEAR, 18)
        }
        // The check compares with the SDK's clock and not with System.currentTimeMillis.
        return EwPolicySDK.getCurrentTime() < adult.timeInMillis
    }
}
