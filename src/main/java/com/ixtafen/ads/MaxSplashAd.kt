/*
 * Shows a MAX app-open ad as a splash whenever the whole process comes back to the foreground
 * after being stopped, which it learns from ProcessLifecycleOwner. The ad is loaded once in init
 * and reloaded after every close or load failure. The idle flag tracks whether a loaded or
 * failed-to-show ad is still pending, so releaseSlot forces a fresh load only then. show reports
 * COMPLETE to its caller as soon as the ad is ready, before it is displayed, and runs the MAX show
 * on the UI thread.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import helpers.toSdkAd

class MaxSplashAd(activity: Activity, adUnitId: String, listener: AdListener)
    : BaseMaxAd(activity, adUnitId, listener), LifecycleEventObserver {
    private val activity4 = activity
    private val listener4 = listener
    private val ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)

    private val appOpenAd: MaxAppOpenAd

    /** true iken releaseSlot hiçbir şey yapmaz. */
    private var idle = true

    /**
     * Set on ON_STOP and cleared on ON_START, so only a start that follows a stop counts as a
     * return to the foreground.
     */
    private var wasStopped = false

    init {
        val appAd = MaxAppOpenAd(adUnitId, activity.applicationContext)
        appAd.setRevenueListener { impression ->
            listener.onAdRevenue(impression.toSdkAd().copy(revenue = AdRevenue(impression.revenue, "USD")))
        }
        appAd.setRequestListener { adId ->
            listener.onAdRequest(ad.copy(adUnitId = adId))
        }
        appAd.setListener(object : MaxAdListener{
            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toSdkAd())
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                // After a display failure the ad is marked not idle, so the next releaseSlot call
                // requests a new one.
                idle = false
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown(maxAd.toSdkAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                listener.onAdClosed(maxAd.toSdkAd())
                idle = true
                appOpenAd.loadAd()
            }

            override fun onAdLoadFailed(msg: String, error: MaxError) {
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                idle = true
                appOpenAd.loadAd()
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                idle = false
            }
        })
        appAd.loadAd()
        // Registers for process-wide start and stop events during construction, so each instance
        // reacts to foreground returns from the moment it is created.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        appOpenAd = appAd
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (!isReady()) {
            callback?.invoke(AdResult.FAIL)
            releaseSlot()
            return
        }
        // COMPLETE is delivered before the ad appears, so the caller does not wait for the ad to
        // close.
        callback?.invoke(AdResult.COMPLETE)
        activity4.runOnUiThread {
            refreshAppOpen()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            if (wasStopped) {
                // A set isInitialized flag suppresses only one foreground show and is cleared
                // here; when it is clear, show() runs with no callback.
                if (isInitialized) {
                    isInitialized = false
                } else {
                    show()
                }
            }
            wasStopped = false
        } else if (event == Lifecycle.Event.ON_STOP) {
            wasStopped = true
        }
    }

    fun isReady() = appOpenAd.isReady

    fun releaseSlot() {
        if (idle) return
        appOpenAd.loadAd()
        idle = true
    }

    private fun refreshAppOpen() {
        appOpenAd.showAd()
    }

    private fun showIfReady() {
        if (isReady()) {
            show()
        }
    }

    fun showDelayed(delayMs: Long) {
        // Readiness is checked when the delay ends, not now; if no ad is loaded by then, nothing
        // happens, unlike show, which would call releaseSlot.
        handler.postDelayed({ showIfReady() }, delayMs)
    }
}
