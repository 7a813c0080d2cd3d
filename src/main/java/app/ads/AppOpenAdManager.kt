/*
 * Loads a Google Mobile Ads app-open ad and shows it as the SDK's splash ad, reporting load, show
 * and close events to the AdListener. loadAd allows at most one request in flight and stores the
 * loaded ad with its load time, and an ad counts as usable for four hours only. show displays the
 * ad on the UI thread. FullScreenCallback clears the ad when it closes or fails to show, then
 * starts loading the next one right away.
 */
package app.ads

import android.app.Activity
import com.ixtafen.ads.BaseMaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

internal class AppOpenAdManager(private val activity: Activity,
                                         adUnitId: String, private val listener: AdListener) : BaseMaxAd(activity, adUnitId, listener) {
    /**
     * Fixed descriptor passed to every listener callback, with "admob" as the network name.
     */
    private val ad = Ad(AdType.SPLASH, "admob", adUnitId)

    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false

    private var loadTime: Long = 0

    /**
     * Reports to the caller before the ad is displayed, so COMPLETE only means a fresh ad was
     * found; a later failure to present arrives through onAdFailedToShow. With no fresh ad, it
     * starts a load and reports FAIL.
     */
    override fun show(function: ((AdResult) -> Unit)?) {
        if (isShowing) {
            function?.invoke(AdResult.FAIL)
            return
        }
        if (!hasFreshAd()) {
            loadAd()
            function?.invoke(AdResult.FAIL)
            return
        }

        function?.invoke(AdResult.COMPLETE)
        activity.runOnUiThread {
            showAppOpenAd()
        }

    }

    fun isAvailable(): Boolean {
        return hasFreshAd()
    }

    private fun hasFreshAd(): Boolean {
        return appOpenAd != null && isAdFresh(4)
    }

    fun loadAd() {
        // Prevents duplicate requests, and prevents reloading while a fresh ad is still held.
        if (isLoading || hasFreshAd()) {
            return
        }

        isLoading = true
        val request = AdRequest.Builder().build()
        val adUnitId = ad.adUnitId
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                isLoading = false
                listener.onAdFailedToLoad(ad, Exception("code:${loadAdError.code} msg:${loadAdError.message}"))
            }

            override fun onAdLoaded(openAd: AppOpenAd) {
                appOpenAd = openAd
                isLoading = false
                loadTime = Date().time
                listener.onAdLoaded(ad)
            }
        }
        AppOpenAd.load(activity, adUnitId, request, loadCallback)
    }

    fun setShowing(p: Boolean) {
        isShowing = p
    }

    class FullScreenCallback(private val manager: AppOpenAdManager) : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            manager.appOpenAd = null
            manager.setShowing(false)
            manager.loadAd()

            manager.listener.onAdFailedToShow(manager.ad, Exception("errCode:${adError.code} msg:${adError.message}"))
        }

        override fun onAdShowedFullScreenContent() {
            manager.listener.onAdShown(manager.ad)
        }

        override fun onAdDismissedFullScreenContent() {
            manager.appOpenAd = null
            manager.setShowing(false)
            manager.loadAd()

            manager.listener.onAdClosed(manager.ad)
        }
    }

    /**
     * After the delay, the ad is shown only if a fresh one is available; otherwise nothing happens
     * and no load starts.
     */
    fun scheduleShow(delayMillis: Long) {
        handler.postDelayed({ showWhenAvailable() }, delayMillis)
    }

    private fun showAppOpenAd() {
        // The callback is attached before show so that dismissal and failure reach this manager;
        // isShowing blocks a second show until the callback resets it.
        appOpenAd!!.fullScreenContentCallback = FullScreenCallback(this)
        isShowing = true

        this.appOpenAd!!
            .show(activity)
    }

    private fun showWhenAvailable() {
        if (isAvailable()) {
            show(null)
        }
    }

    /**
     * Compares the time since onAdLoaded with hours × 3,600,000 ms; for 4 hours the limit is
     * 14,400,000 ms.
     */
    private fun isAdFresh(hours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return (dateDifference < numMilliSecondsPerHour * hours)
    }
}
