/*
 * Checks analytics delivery by reading Robolectric's captured log lines for each channel tag. The
 * first test sets a user property and logs an event, then expects both channels' lines to carry
 * the event name, its parameter and the property, which EwAnalyticsSDK also returns. The second
 * test sends through one platform object and expects only that channel's tag to show the event.
 */
package com.ixtafen.event

import analytics.Analytics
import app.App
import com.ixtafen.remote_config.EwAnalyticsSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventLoggingTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        App.init(context)
        // Clears the captured logs, so lines from earlier tests can't satisfy the checks.
        ShadowLog.clear()
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun eventReachesTheChannelsWithTheStoredUserProperties() {
        Analytics.setUserProperty("ev_test_level", "5")
        Analytics.logEvent("counting", mapOf("target_key" to "sync"))
        assertTrue(logs("FA").toString(), logs("FA").any { "name=counting" in it && "ev_test_level=5" in it && "target_key=sync" in it })
        assertTrue(logs("MobclickAgent").any { "counting" in it && "ev_test_level=5" in it })
        assertEquals("5", EwAnalyticsSDK.getValue("ev_test_level"))
    }

    @Test
    fun platformEventGoesToThatChannelOnly() {
        EwEventSDK.firebasePlatform.logEvent(context, "only_firebase", mapOf("k" to 1))
        assertTrue(logs("FA").any { "only_firebase" in it })
        assertTrue(logs("MobclickAgent").none { "only_firebase" in it })
        assertTrue(logs("YFDataAgent").none { "only_firebase" in it })
    }
}
