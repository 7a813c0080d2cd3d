/*
 * Drives the settings page through a Google log-in, a cloud sync and a log-out, and checks that an
 * unpaid user gets the purchase dialog instead of a sync. The tap and until helpers advance the
 * main looper's clock and work so that the page's click guard and its background callbacks both
 * complete. Firebase Storage is pointed at a temporary folder through a system property, so a sync
 * writes real files the test can look for. tearDown clears that property, the subscription flag
 * and the signed-in user so that one test's state does not reach the next.
 */
package com.renroro.paper

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.App
import app.engine2.SubscriptionPrefs
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.ixtafen.lib.billing.EasyBilling2
import com.ixtafen.paperone.R
import com.renroro.paper.Database.DataManager
import com.renroro.paper.Utils.save.LoginHelper
import ixtafen.drawboard.BuyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import util.ClassLoaderUtil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingPageActivityTest {
    @get:Rule
    val storage = TemporaryFolder()

    /**
     * Lazy, so the page is only created on first use inside a test body, after setUp has set the
     * storage folder and reset the tap guard.
     */
    private val page by lazy { Robolectric.buildActivity(SettingPageActivity::class.java).setup().get() }
    private val main get() = shadowOf(Looper.getMainLooper())

    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

    /** Taps a row, past the shared one-second double-tap guard. */
    private fun tap(id: Int) {
        // Two seconds of looper time is more than the one-second guard, so two taps in a row in
        // one test are never swallowed.
        main.idleFor(Duration.ofSeconds(2))
        page.findViewById<View>(id).performClick()
        main.idle()
    }

    /**
     * Polls with real sleeps because the awaited work finishes off the main thread, and idles the
     * main looper on each pass so callbacks posted there run. After ten seconds of wall time check
     * throws an IllegalStateException.
     */
    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            main.idle()
            Thread.sleep(5)
            check(System.currentTimeMillis() < deadline) { "timed out" }
        }
    }

    private fun logInWithGoogle() {
        // One registered Google account gives the chooser opened by the login row an entry at
        // index 0 to click.
        shadowOf(AccountManager.get(page)).addAccount(Account("ann.lee@example.com", "com.google"))
        tap(R.id.llLogin)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // The sign-in request is run through SignInHubActivity by hand, and that activity's result
        // is fed back to the page as the system would deliver it.
        val signIn = shadowOf(page).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, signIn.intent).create().get()
        shadowOf(page).receiveResult(signIn.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        // The sign-in finishes asynchronously, so the current user is polled for.
        until { LoginHelper.getCurrentUser() != null }
        main.idle()
    }

    @Before
    fun setUp() {
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.root.path)
        // the double-tap guard keeps the last tap time of an earlier test, whose clock ran further
        ClassLoaderUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    @After
    fun tearDown() {
        System.clearProperty(FirebaseStorage.DIR_PROPERTY)
        SubscriptionPrefs.instance.putBoolean("unlock_all", false)
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun aSubscriberLogsInWithGoogleSyncsToTheStorageFolderAndLogsOut() {
        // Set before the next line first touches page, so the page is created for a subscriber.
        SubscriptionPrefs.instance.putBoolean("unlock_all", true)
        assertEquals(page.getString(R.string.setting_login_nickname_def), text(R.id.tvNickname))
        assertEquals(page.getString(R.string.setting_login_tip_1), text(R.id.tvLoginTip))

        logInWithGoogle()
        // The nickname expected is the part of the registered account name before the @.
        assertEquals("ann.lee", text(R.id.tvNickname))
        // Before any sync, the tip shows the dashes where a sync time would go.
        assertEquals(page.getString(R.string.setting_login_tip_4, "- -"), text(R.id.tvLoginTip))

        // Space id s9 is what names the uploaded file checked below.
        DataManager.getInstance().createNewSpace("Trip", "s9", 5L)
        tap(R.id.llSync)
        val uid = LoginHelper.getCurrentUser()!!.uid
        until { SubscriptionPrefs.instance.lastSyncTime > 0 }
        assertTrue(File(storage.root, "save-bucket.example/saves/$uid/space_s9.fd").isFile)
        // Only the prefix is compared because the rest is the sync time, which changes on every
        // run.
        assertTrue(text(R.id.tvLoginTip).startsWith("Last sync: 2"))

        tap(R.id.llLogout)
        // Logging out asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        main.idle()
        assertNull(LoginHelper.getCurrentUser())
        assertEquals(page.getString(R.string.setting_login_nickname_def), text(R.id.tvNickname))
        assertEquals(page.getString(R.string.setting_login_tip_1), text(R.id.tvLoginTip))
        // After logout the logout row is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.llLogout).visibility)
    }

    @Test
    fun anUnpaidUserIsOfferedTheSubscriptionInsteadOfSync() {
        // as the app's start does (MainActivity.setupBilling)
        EasyBilling2.addProducts("subs", "yearly", "monthly")
        EasyBilling2.init(page)
        logInWithGoogle()
        assertEquals(page.getString(R.string.setting_login_tip_2), text(R.id.tvLoginTip))
        tap(R.id.llSync)
        // Both the type and isShowing are checked because the latest dialog could also be one that
        // was already dismissed.
        assertTrue(ShadowDialog.getLatestDialog() is BuyDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
