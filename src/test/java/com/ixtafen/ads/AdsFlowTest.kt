/*
 * Drives the ad launch flow end to end under Robolectric, with every step followed by idling the
 * main looper so posted work runs before the next assertion. The first test starts the SDK through
 * the content provider, answers the privacy dialog, then shows and dismisses an interstitial,
 * shows and hides a banner, and reads the revenue totals kept in shared preferences. The second
 * test marks the policy as already accepted and checks that launch shows the splash dialog and
 * sends an ad revenue event to Adjust.
 */
package com.ixtafen.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.sdkx.LaunchAction
import launch.LaunchFlow
import listener.AdListener2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class AdsFlowTest {
    /**
     * Runs every task queued on the main looper up to now; without it, posted callbacks and
     * dialogs would not exist yet when asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchFlowStartsTheAdsThatShowThroughTheChain() {
        val app = RuntimeEnvironment.getApplication()
        // the process start: the manifest provider starts SdkX; the first activity starts IxtafenAd
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        idle()
        // Wi-Fi goes while mobile data stays up: still online, so the interstitial below loads
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network now reports a connected mobile connection, so the onLost calls below
        // leave the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // Notifies every registered network callback that a network was lost.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        IxtafenSdk.onCreate(activity)
        val heard = mutableListOf<String>()
        // Records each event as "kind:type" so that later checks can filter by ad type and event
        // kind.
        IxtafenAd.addAdListener(object : AdListener2<AdInfo> {
            override fun onAdLoad(data: AdInfo) { heard += "load:" + data.type }
            override fun onAdShow(data: AdInfo) { heard += "show:" + data.type }
            override fun onAdClose(data: AdInfo, success: Boolean) { heard += "close:" + data.type }
        })

        var launched: Pair<LaunchAction, Boolean>? = null
        LaunchFlow.launch(activity) { action, ok -> launched = action to ok }
        idle()
        // Launch is still waiting on the privacy dialog, so its callback has not run.
        assertNull(launched)
        // first run: the privacy dialog; Agree
        ShadowDialog.getLatestDialog().findViewById<View>(com.ixtafen.policy.R.id.ew_policy_accept).performClick()
        idle()
        assertEquals(LaunchAction.SHOW_POLICY to true, launched)
        assertTrue(heard.contains("load:interstitial") && IxtafenAd.isInit())

        var closed: AdInfo? = null
        // The close callback stores the closed ad so its type can be checked after the dismiss.
        assertTrue(IxtafenAd.showInterstitial(activity, SceneInfo()) { closed = it })
        idle()
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // Load events are filtered out, so this checks only that show came before close and that
        // no other interstitial events occurred.
        assertEquals(listOf("show:interstitial", "close:interstitial"), heard.filter { it.endsWith(":interstitial") && !it.startsWith("load") })
        assertEquals("interstitial", closed?.type)

        // The gravity param "80" is expected to place the banner at the bottom, as the assertion
        // below checks.
        assertTrue(IxtafenAd.showBanner(activity, SceneInfo.Builder().setParam("gravity", "80").build(), null))
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The banner is expected to be the last child added to the activity's content view.
        val banner = content.getChildAt(content.childCount - 1) as MaxAdView
        // Masking keeps only the vertical bits, so any horizontal gravity does not affect the
        // check.
        assertEquals(Gravity.BOTTOM, (banner.layoutParams as FrameLayout.LayoutParams).gravity and Gravity.VERTICAL_GRAVITY_MASK)
        IxtafenAd.hideBanner(activity)
        idle()
        // A null parent shows that hiding removed the banner from the view tree.
        assertNull(banner.parent)

        // two paid impressions of 0.01: the 0.01 threshold was passed and reset, the 0.1 one not yet
        val taichi = app.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
        assertEquals(0f, taichi.getFloat("total001", -1f), 1e-6f)
        assertEquals(0.02f, taichi.getFloat("total", -1f), 1e-6f)
    }

    /** A returning user's launch shows the splash ad, and its revenue reaches Adjust. */
    @Test
    fun returningLaunchShowsTheSplashWhoseRevenueReachesAdjust() {
        // With the policy stored as accepted, the privacy dialog is not expected, yet launch still
        // reports SHOW_POLICY with true.
        RuntimeEnvironment.getApplication().adsPreferences.edit { putBoolean("isAcceptPolicy", true) }
        // a new process: no privacy dialog has cleared the splash in it
        SdkX::class.java.getDeclaredField("deferAdInit").apply { isAccessible = true }.setBoolean(null, true)
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        idle()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Counts the events already sent, so that the check at the end looks only at events sent
        // after launch.
        val sent = Adjust.getSent().size

        var launched: Pair<LaunchAction, Boolean>? = null
        LaunchFlow.launch(activity) { action, ok -> launched = action to ok }
        idle()
        assertEquals(LaunchAction.SHOW_POLICY to true, launched)
        // the stand-in's app-open ad: a full-screen "Ad"
        val splash = ShadowDialog.getLatestDialog()
        val ad = ArrayList<View>()
        // Collects views whose text contains "Ad", ignoring case; the check below requires exactly
        // one.
        splash.window!!.decorView.findViewsWithText(ad, "Ad", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(splash.isShowing && ad.size == 1)
        assertTrue(Adjust.getSent().drop(sent).any { it is AdjustAdRevenue && it.source == "applovin_max_sdk" })
    }
}
