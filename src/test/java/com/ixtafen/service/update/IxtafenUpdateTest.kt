/*
 * Shows how IxtafenUpdate decides whether to open UpdateActivity. The popup's JSON comes from the
 * Firebase Remote Config defaults under start_popup and is read by init, and each checkAndShow
 * either starts the prompt on the host or does nothing. A prompt shows the first time, then on the
 * days listed in policies, counted from that first showing, until the user asks not to be
 * reminded. The tests age a prompt by lowering esu_days_base_v2 in IxtafenUpdate's own store
 * instead of waiting.
 */
package com.ixtafen.service.update

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.App
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renroro.paper.SettingSubsInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IxtafenUpdateTest {
    /**
     * checkAndShow takes this activity as its context, and the started prompt is read back from
     * its shadow.
     */
    private val host = Robolectric.buildActivity(SettingSubsInfoActivity::class.java).setup().get()
    // IxtafenUpdate's own store: it keeps the one it opened in the first test, whose context later tests lack.
    private val days = IxtafenUpdate.getShared()

    /** The prompt that checkAndShow opened, or null. */
    private fun check(): Intent? {
        IxtafenUpdate.checkAndShow(host)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(host).nextStartedActivity
    }

    /** As if the prompt had first been shown [n] more days ago. */
    private fun daysPass(n: Int) {
        // Lowering the base by n makes every day count n larger: daysPass(2) and then daysPass(1)
        // put today three days after the first showing.
        days.putInt("esu_days_base_v2", days.getInt("esu_days_base_v2", 0) - n)
    }

    @Test
    fun thePromptShowsFirstThenOnItsPolicyDaysAndNeverAfterDontRemind() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("start_popup" to """{"id": "v2",
            "title": {"en": "New version"}, "content": {"en": "Faster brushes"},
            "remove_button": {"title": {"en": "Don't remind me"}}, "close_button": {"title": {"en": "Later"}},
            "redirect_button": {"title": {"en": "Update"}, "url": "market://details?id=paper"}, "policies": [7, 3]}"""))
        // Clearing drops any base or dismissal left by the other test, so this test starts with a
        // prompt that has never been shown.
        days.clear()
        IxtafenUpdate.init(host)

        val first = check()!!
        // On the same day as the first showing, nothing opens.
        assertNull(check())
        // The prompt is built from the intent that the check started, as the system would launch
        // it.
        val prompt = Robolectric.buildActivity(UpdateActivity::class.java, first).setup().get()
        assertEquals("New version", prompt.findViewById<android.widget.TextView>(R.id.esuTvTitle).text.toString())
        prompt.findViewById<View>(R.id.esuBtUpdate).performClick()
        assertEquals(Uri.parse("market://details?id=paper"), shadowOf(prompt).nextStartedActivity.data)
        assertTrue(prompt.isFinishing)

        daysPass(2)
        // Day 2 is not in policies [7, 3].
        assertNull(check())
        daysPass(1)
        // Day 3 is in policies, so the prompt opens again.
        val third = Robolectric.buildActivity(UpdateActivity::class.java, check()!!).setup()
        // Ticking the radio button and then cancelling records the dismissal, so even day 33,
        // below, opens nothing.
        third.get().findViewById<View>(R.id.esuRadioButton).performClick()
        third.get().findViewById<View>(R.id.esuBtCancel).performClick()
        third.destroy()

        daysPass(30)
        assertNull(check())
    }

    @Test
    fun aPromptFirstShownAfterItsLastPolicyDayStillShowsOnItsPolicyDays() {
        // Moves the stats' first day ten days back, past the last policy day 7. The day number is
        // milliseconds over 86400000, so days since the epoch. The prompt must still show at once
        // and again three days later.
        App.getStats().javaClass.getDeclaredField("firstDay").apply { isAccessible = true }
            .setLong(App.getStats(), System.currentTimeMillis() / 86400000L - 10)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("start_popup" to """{"id": "v2",
            "remove_button": {"title": {"en": "Don't remind me"}}, "policies": [7, 3]}"""))
        days.clear()
        IxtafenUpdate.init(host)

        assertNotNull(check())
        daysPass(3)
        assertNotNull(check())
    }
}
