/*
 * Exercises the privacy consent dialog from the first launch. launch() mirrors the app: it shows
 * the dialog only when EwPolicySDK.initialize reports no stored consent, and returns whether it
 * did. The tests click buttons on the latest dialog Robolectric recorded and drain the main looper
 * after each click. They then check the answers the listener collected, which dialog is showing,
 * and the pages the text's links open.
 */
package com.ixtafen.policy

import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.App
import app.policy.PolicyListener
import com.ixtafen.policy.dialog.PrivacyPolicyExitDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.renroro.paper.PrivacyPolicyKActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentFlowTest {
    /**
     * Each listener call appends in order, so the expected list also proves there was no extra
     * accept or exit.
     */
    private val answers = mutableListOf<String>()
    private val listener = object : PolicyListener {
        override fun onAccept() { answers.add("accept") }
        override fun onExit() { answers.add("exit") }
    }
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        App.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** As the launch flow does: the dialog only while consent is missing. */
    private fun launch(): Boolean {
        if (EwPolicySDK.initialize(activity)) return false
        EwPolicySDK.newPrivatePolicyDialogBuilder(activity).setPublishArea(2).setListener(listener).show()
        idle()
        return true
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun firstRunShowsDialogAndAgreeKeepsConsent() {
        assertTrue(launch())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivatePolicyDialog && dialog.isShowing)
        click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), answers)
        assertFalse(dialog.isShowing)
        // A second launch shows no dialog, because agreeing stored consent.
        assertFalse(launch())
    }

    @Test
    fun disagreeOpensExitConfirmationWhoseBackReopensDialog() {
        launch()
        click(R.id.ew_policy_disagree)
        // Disagree swaps in the exit confirmation, and no answer reaches the listener yet.
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyPolicyExitDialog)
        // Its back button reopens the consent dialog instead of exiting, so the user can still
        // agree.
        click(R.id.ew_policy_back)
        val reopened = ShadowDialog.getLatestDialog()
        assertTrue(reopened is PrivatePolicyDialog && reopened.isShowing)
        click(R.id.ew_policy_accept)
        // Only accept was recorded: the disagree and back steps never called onExit.
        assertEquals(listOf("accept"), answers)
    }

    /** The dialog's two links open the app's policy page, each on its own text. */
    @Test
    fun linksOpenThePrivacyPolicyAndTheTerms() {
        launch()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        // Clicks each URLSpan in text order and takes the activity each one started.
        val links = (text.text as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }.map { link ->
            link.onClick(text)
            shadowOf(activity).nextStartedActivity
        }
        click(R.id.ew_policy_accept)
        val titles = links.map { intent ->
            assertEquals(PrivacyPolicyKActivity::class.java.name, activity.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
            Robolectric.buildActivity(PrivacyPolicyKActivity::class.java, intent).setup().get()
                .findViewById<TextView>(com.ixtafen.paperone.R.id.tvTitle).text.toString()
        }
        // The first link opens the privacy policy and the second opens the terms.
        assertEquals(listOf("Privacy Policy", "Terms of Service"), titles)
    }
}
