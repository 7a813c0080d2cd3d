/*
 * Walks the rate dialog through three ratings in one activity with a threshold of 3. A rating of 3
 * opens a chooser for an ACTION_SEND feedback intent. The first high rating clears the stored
 * first-time flag and starts no activity. A later high rating opens the store page for the app's
 * package.
 */
package com.ixtafen.dialog.rate

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import com.renroro.paper.SettingSubsInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.BillingLocalStore
import util.ClassLoaderUtil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IxtafenRateDialogTest {
    private val activity = Robolectric.buildActivity(SettingSubsInfoActivity::class.java).setup().get()
    private val ratings = mutableListOf<Int>()

    /**
     * Advances the clock two seconds first, so each tap lands more than a second after the
     * previous one and the click guard lets it through.
     */
    private fun rate(stars: Int): IxtafenRateDialog {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val dialog = IxtafenRateDialog.Builder().setThreshold(3).buildWithoutSecret(activity, "app", true)
            .setOnRateListener(object : IxtafenRateDialog.OnRateListener {
                override fun onRate(rate: Int) { ratings += rate }
            })
        dialog.show()
        dialog.findViewById<RatingBar>(R.id.ratingBar).progress = stars
        dialog.findViewById<View>(R.id.btRate).performClick()
        return dialog
    }

    @Test
    fun lowRatingsOpenFeedbackHighOnesTheInAppReviewOnceThenTheStore() {
        // the double-tap guard keeps the last tap time of an earlier test, whose clock ran further
        ClassLoaderUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Marks the first-time path as unused, so the first high rating takes it instead of the
        // store.
        BillingLocalStore.putBoolean("com.ixtafen.dialog.rate.first", true)
        val low = rate(3)
        assertFalse(low.isShowing)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        val first = rate(5)
        assertFalse(BillingLocalStore.getBoolean("com.ixtafen.dialog.rate.first", true))
        assertNull(shadowOf(activity).nextStartedActivity)
        // On the first-time path the dialog closes only after a delay, hence the extra two seconds
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(first.isShowing)

        rate(4)
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), shadowOf(activity).nextStartedActivity.data)
        // Every rating reached the listener, low or high, in tap order.
        assertEquals(listOf(3, 5, 4), ratings)
    }
}
