/*
 * Wraps a named SharedPreferences file holding an int value and a bit set of flags. value is read
 * once at construction, changed in memory and written back by commit. schedule runs a block only
 * while its flag bit is unset.
 */
package m3

import android.content.Context

/**
 * The consent state kept in the store "policy_state": value 1 once the user agreed. A new value is
 * kept by PolicyStore's recorder.
 */
class PolicyState(context: Context, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    var value: Int = prefs.getInt("value", 0)

    /** Runs block the first time flag is scheduled on this install, never again. */
    fun schedule(flag: Int, block: () -> Unit) {
        val flags = prefs.getInt("flags", 0)
        if (flags and flag == 0) {
            // The bit is stored before block runs, so a block that throws still counts as done.
            // With flags at 1, schedule(2) stores 3 and runs; a second schedule(2) skips.
            prefs.edit().putInt("flags", flags or flag).apply()
            block()
        }
    }

    internal fun commit() {
        prefs.edit().putInt("value", value).apply()
    }
}
