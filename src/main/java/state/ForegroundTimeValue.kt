/*
 * Adds up foreground time from the pool entries "foreground" and "resumeTime". There are two
 * holders of the sum: one in memory for this process, and one in the pool's store for all runs.
 * commit folds the running stretch into the committed total.
 */
package state

import com.ixtafen.pool.StatePool

/**
 * Time in the foreground, in ms: what commit() has added up, plus the stretch running since
 * "resumeTime" while "foreground" is true. BindApplicationObserver commits on every pause.
 */
abstract class ForegroundTimeValue : StateValue<String, Any?>() {
    protected abstract var committed: Long

    fun commit() {
        // Adds the stretch since resumeTime without moving resumeTime, so each foreground stretch
        // is to be committed only once.
        committed += running()
    }

    override fun getValue(): Any? = committed + running()

    /**
     * For example, resumeTime 10000 and a current time of 25000 in the foreground give 15000; in
     * the background the stretch is 0.
     */
    private fun running(): Long =
        if (StatePool.getBoolean("foreground")) System.currentTimeMillis() - StatePool.getLong("resumeTime") else 0L
}

/**
 * Foreground time of this run of the app.
 */
object SessionTimeValue : ForegroundTimeValue() {
    /**
     * The total is kept in memory only, so it starts again at 0 in each process.
     */
    override var committed = 0L
}

/**
 * Foreground time over every run of the app, kept in the pool's store.
 */
object UseTimeValue : ForegroundTimeValue() {
    /**
     * The total is kept under "use_time" through prefs, which reads 0 and drops writes while
     * StatePool holds no Application.
     */
    override var committed: Long
        get() = prefs.getLong("use_time")
        set(value) = prefs.putLong("use_time", value)
}
