/*
 * Tests the config read path through EwConfigSDK.umengSource, using keys unique to each test. The
 * first test shows a missing key returning the given default and then being saved locally as that
 * value. The second shows a debugger override read only while the debugger switch is on, and
 * non-numeric override text falling back to the default.
 */
package com.ixtafen.config

import app.App
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.debugger.DebuggerDataManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Before
    fun setUp() = App.init(RuntimeEnvironment.getApplication())

    @Test
    fun readFallsBackToDefaultAndKeepsIt() {
        assertEquals(3, EwConfigSDK.umengSource.getInt("rc_test_fallback", 3))
        val kept = EwConfigSDK.umengSource.getValueInfo("rc_test_fallback")
        assertEquals(EwConfigSDK.ValueSource.LOCAL_SAVED, kept.source)
        assertEquals("3", kept.asString())
    }

    @Test
    fun debuggerOverrideWinsOnlyWhileEnabledAndBadTextGivesDefault() {
        DebuggerDataManager.POOL.putString("config_rc_test_override", "7")
        assertEquals(1, EwConfigSDK.umengSource.getInt("rc_test_override", 1))
        Debugger.getBoolInfo()!!.value = true
        try {
            assertEquals(7, EwConfigSDK.umengSource.getInt("rc_test_override", 1))
            DebuggerDataManager.POOL.putString("config_rc_test_override", "seven")
            assertEquals(1, EwConfigSDK.umengSource.getInt("rc_test_override", 1))
        } finally {
            // Turns the debugger off in finally, so later tests read normal values even when an
            // assert fails.
            Debugger.getBoolInfo()!!.value = false
        }
    }
}
