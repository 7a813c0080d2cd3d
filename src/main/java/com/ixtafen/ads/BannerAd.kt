/*
 * Shows an AppLovin MAX adaptive banner over the activity content and keeps it loaded. Every load
 * goes through loadAmazonBid, which first asks AmazonBanner for a bid when a slot id was given.
 * Failed loads or displays retry with backoff on the handler, and hiding the ad triggers a reload.
 * show attaches the view on the UI thread and creates it lazily, while destroy hides or releases
 * it depending on the single-activity flag.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import helpers.classifyError
import helpers.toSdkAd
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlin.math.pow

class BannerAd(
    private val activity: Activity,
    adUnitId: String,
    slotId: String?,
    isLeader: Boolean,
    private val listener: AdListener,
) : BaseMaxAd(activity, adUnitId, listener) {

    /**
     * When true, the view is built once at construction, show always uses the constructor's
     * activity, and destroy only hides the view instead of releasing it.
     */
    private val singleActivity = java.lang.Boolean.parseBoolean(getSdkxValue("sdkX_single_activity"))
    /**
     * Without a slot id there is no Amazon bid, and loads go straight to the MaxAdView.
     */
    private var amazonBanner: AmazonBanner? = if(slotId == null) null else AmazonBanner(slotId, isLeader)

    private val ad = Ad(AdType.BANNER, "applovinMax", adUnitId)

    /**
     * Mirrors adView for getView, which AmazonBanner callbacks read; destroy clears it first so
     * that a bid answer arriving later finds no view.
     */
    private val adViewRef = AtomicReference<MaxAdView>()
    private var adView: MaxAdView? = if (singleActivity) createAdView(getCurrentActivity()) else null

    private var retryRunnable: Runnable? = null

    private var loaded = false

    private var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    /**
     * Each new view starts unloaded, takes the full width and the adaptive banner height converted
     * from dp to pixels, and gets its own listener and retry counter.
     */
    private fun createAdView(activity: Activity): MaxAdView {
        loaded = false
        val adView = MaxAdView(ad.adUnitId, activity)
        adView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            AppLovinSdkUtils.dpToPx(
                activity,
                MaxAdFormat.BANNER.getAdaptiveSize(activity).height
            )
        ).apply { this.gravity = this@BannerAd.gravity }
        adView.setExtraParameter("adaptive_banner", "true")
        // Each paid impression is reported both as shown and as revenue in USD.
        adView.setRevenueListener {
            listener.onAdShown(it.toSdkAd())
            listener.onAdRevenue(it.toSdkAd().copy(revenue = AdRevenue(it.revenue, "USD")))
        }
        adView.setRequestListener { listener.onAdRequest(ad.copy(adUnitId = it)) }
        val handler = this.handler
        adView.setListener(object : MaxAdViewAdListener {
            private var retryCount = retryStart
            fun scheduleRetry(error: MaxError) {
                // Backoff doubles per failure up to retryCap: with retryCount 3 below the cap,
                // seconds is 8, so the delay is 8000 ms times the classifyError factor plus 0 to
                // 1999 ms of jitter, and retryCount is incremented after it is read.
                val seconds: Long = 2.0.pow(min(retryCap, retryCount++).toDouble()).toLong()
                val delayMillis = TimeUnit.SECONDS.toMillis(seconds) *
                        classifyError(error) +
                        (2000L * Math.random()).toLong()
                // Cancelling the previous runnable keeps at most one retry queued.
                retryRunnable?.let {
                    handler.removeCallbacks(it)
                }
                retryRunnable = Runnable {
                    loadAmazonBid()
                    retryRunnable = null
                }.also { handler.postDelayed(it, delayMillis) }
            }
            override fun onAdLoaded(maxAd: MaxAd) {
                // A success resets the backoff, so the next failure waits the shortest delay
                // again.
                retryCount = retryStart
                loaded = true
                listener.onAdLoaded(maxAd.toSdkAd())
            }
            override fun onAdLoadFailed(s: String, maxError: MaxError) {
                scheduleRetry(maxError)
                listener.onAdFailedToLoad(ad, Exception("errCode:${maxError.code} msg:${maxError.message}"))
            }
            override fun onAdCollapsed(ad: MaxAd) {
            }
            override fun onAdDisplayed(maxAd: MaxAd) {
            }
            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                scheduleRetry(maxError)
                listener.onAdFailedToShow(ad, Exception("errCode:${maxError.code} msg:${maxError.message}"))
            }
            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toSdkAd())
            }
            override fun onAdHidden(maxAd: MaxAd) {
                handler.post {
                    loadAmazonBid()
                }
                listener.onAdClosed(maxAd.toSdkAd())
            }
            override fun onAdExpanded(ad: MaxAd) {
            }
        })
        adViewRef.set(adView)
        return adView
    }

    override fun isLoaded() = loaded

    private val isAvailable: Boolean
        get() = true

    /**
     * Does nothing until a view exists, so retries or hide events after release load nothing.
     */
    override fun loadAmazonBid() {
        if(adView == null) return
        val banner = amazonBanner
        if(banner == null) {
            adView?.loadAd()
        } else {
            banner.loadAd(this)
        }
    }

    fun showWithGravity(gravity: Int) {
        // OR-ing with Gravity.CENTER keeps any explicit edge and centers the other axis; for
        // example, TOP (0x30) becomes 0x31, which is top and horizontally centered.
        val realGravity = Gravity.CENTER or gravity
        val dirty = realGravity != this.gravity
        this.gravity = realGravity
        show {
            if (!dirty || it != AdResult.FAIL || adView == null) return@show
            activity.runOnUiThread {
                val view = adView!!
                (view.layoutParams as FrameLayout.LayoutParams).also { lp ->
                    lp.gravity = this.gravity
                    view.layoutParams = lp
                }
            }
        }
    }

    override fun show(function: ((AdResult) -> Unit)?) {
        if (isAvailable) {
            // In multi-activity mode the banner follows whichever activity is current.
            val currentActivity = if (singleActivity) activity else getCurrentActivity()
            // Gravity is read before the UI-thread post, so the block applies the value that was
            // current when show was called.
            val newGravity = gravity
            currentActivity.runOnUiThread {
                // The first show, or the first one after release, builds the view in the current
                // activity and starts a load.
                if (adView == null) {
                    adView = createAdView(getCurrentActivity())
                    loadAmazonBid()
                }

                adView!!.let { view ->
                    val lp = view.layoutParams as FrameLayout.LayoutParams
                    if (view.parent == null) {
                        lp.gravity = newGravity
                        currentActivity.addContentView(view, lp)
                        view.bringToFront()
                        log("banner attach")
                    }
                    if (lp.gravity != newGravity) {
                        lp.gravity = newGravity
                        view.layoutParams = lp
                    }
                    view.visibility = View.VISIBLE
                    view.bringToFront()
                    view.startAutoRefresh()
                }
            }
            // When show is called off the UI thread, COMPLETE is reported without waiting for the
            // attach block to run.
            function?.invoke(AdResult.COMPLETE)
        } else {
            function?.invoke(AdResult.FAIL)
        }
    }

    fun getView() = adViewRef.get()

    fun destroy() {
        if (singleActivity) {
            activity.runOnUiThread { this.hideView() }
        } else {
            if (adView != null) {
                // The reference is cleared on the calling thread, before release runs on the UI
                // thread.
                adViewRef.set(null)
                activity.runOnUiThread { release() }
            }
        }
    }

    private fun hideView() {
        // GONE keeps the view attached, so a later show only makes it visible again and restarts
        // refresh.
        adView?.visibility = View.GONE
        adView?.stopAutoRefresh()
    }

    /**
     * Cancels any pending retry, detaches and destroys the view, and drops adView so that the next
     * show builds a fresh one.
     */
    private fun release() {
        retryRunnable?.let {
            handler.removeCallbacks(it)
            retryRunnable = null
        }
        adView?.let {
            it.stopAutoRefresh()
            (it.parent as ViewGroup?)?.removeView(adView)
            it.setListener(null)
            it.setRevenueListener(null)
            it.destroy()
        }
        adView = null
    }
}
