/*
 * Keeps at most one delayed reload per type string, posted on the main-thread Handler and
 * remembered in a map so that it can be cancelled. schedule cancels any earlier task for the type
 * before posting the new one.
 */
package g2

import android.os.Handler
import android.os.Looper

/**
 * Runs one pending reload per ad type, on the main thread, after a fixed delay.
 */
object ReloadScheduler {
    /**
     * The reload runs 10 seconds after the last schedule call for the type.
     */
    private const val RELOAD_DELAY_MS = 10_000L
    private val handler = Handler(Looper.getMainLooper())
    private val pending = HashMap<String, Runnable>()

    /** Replaces a reload already pending for the type. */
    fun schedule(type: String, reload: () -> Unit) {
        cancel(type)
        val task = Runnable {
            // The entry is removed before reload runs, so a reload that calls schedule again for
            // the same type finds no stale task to cancel.
            pending.remove(type)
            reload()
        }
        pending[type] = task
        handler.postDelayed(task, RELOAD_DELAY_MS)
    }

    fun cancel(type: String) {
        // Only a task still in the map is removed from the handler. A type with nothing pending
        // does nothing.
        pending.remove(type)?.let { handler.removeCallbacks(it) }
    }
}
