package com.ixtafen.policy

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.App
import app.policy.PolicyListener
import com.ixtafen.policy.dialog.PrivacyPolicyExitDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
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
        assertFalse(launch())
    }

    @Test
    fun disagreeOpensExitConfirmationWhoseBackReopensDialog() {
        launch()
        click(R.id.ew_policy_disagree)
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyPolicyExitDialog)
        click(R.id.ew_policy_back)
        val reopened = ShadowDialog.getLatestDialog()
        assertTrue(reopened is PrivatePolicyDialog && reopened.isShowing)
        click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), answers)
    }
}
