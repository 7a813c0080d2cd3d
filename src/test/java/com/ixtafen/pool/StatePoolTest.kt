/*
 * Runs a bare Activity through create, resume, pause and stop, and checks what StatePool records:
 * the foreground flag, a use time that grows only while in the foreground, and the number of days
 * used. The androidx.startup provider is set up before the activity is built, so the app's startup
 * initializers have run by then.
 */
package com.ixtafen.pool

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StatePoolTest {

    @Test
    fun useTimeCountsForegroundTimeAcrossResumeAndPause() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(StatePool.getBoolean("foreground"))
        // Real time passes, so the foreground span measured at pause is above zero. Idling the
        // main looper afterwards runs anything that the pause and stop posted.
        Thread.sleep(20)
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val used = StatePool.getLong("useTime")
        assertTrue(used > 0)
        Thread.sleep(20)
        // With the activity stopped, more time passing leaves useTime unchanged.
        assertEquals(used, StatePool.getLong("useTime"))
        assertEquals(1, StatePool["useDays"])
    }
}
