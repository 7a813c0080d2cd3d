/*
 * Wraps an AppLovin MAX interstitial for the SDK's AdListener and reports request, revenue, click,
 * show and close events as Ad objects. Loading goes through loadAd, which hands the MAX load to
 * networkExecutor. A failed load or display re-requests on the shared handler with exponential
 * backoff, and a close re-requests at once. show stores the caller's callback in the base class,
 * and the MAX listener later resolves it through notifyResult with COMPLETE or FAIL.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import helpers.classifyError
import helpers.toSdkAd
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

open class InterstitialMaxAd(activity: Activity, adUnitId: String, listener: AdListener)
    : BaseMaxAd(activity, adUnitId, listener) {
    private val activity3 = activity
    private val listener3 = listener
    /**
     * Template reported for load-failure and show-failure events; request events copy it with the
     * unit id that MAX passes in.
     */
    private val ad = Ad(AdType.INTERSTITIAL, "applovinMax", adUnitId)
    private val interstitialAd = MaxInterstitialAd(adUnitId, activity)
    init {
        interstitialAd.apply {
            setRevenueListener { impression ->
                listener.onAdRevenue(impression.toSdkAd().copy(revenue = AdRevenue(impression.revenue, "USD")))
            }
            setRequestListener { adId ->
                listener.onAdRequest(ad.copy(adUnitId = adId))
            }
            setListener(object : MaxAdListener {

                // Backoff exponent shared by both failure paths; it starts at retryStart and goes
                // back to it after every successful load.
                private var retryCount = retryStart

                fun scheduleRetry(error: MaxError) {
                    // Example: the first failure uses exponent 2 and advances the count to 3,
                    // giving 4000 ms times classifyError(error) plus up to 1999 ms of jitter; from
                    // the sixth failure on, the exponent stays at retryCap, 7, which is 128000 ms
                    // times the factor.
                    val exp = min(retryCap, retryCount++)
                    val delay = TimeUnit.SECONDS.toMillis(2.0.pow(exp).toLong()) * classifyError(error) +
                        (2000 * Math.random()).toLong()
                    handler.postDelayed({
                        interstitialAd.loadAd()
                    }, delay)
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toSdkAd())
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    // The caller of show gets FAIL for this attempt, then the pending callback is
                    // dropped.
                    notifyResult(AdResult.FAIL)
                    setCallback(null)
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toSdkAd())
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    // The next interstitial is requested later on the handler's looper, while the
                    // close and COMPLETE are reported right away.
                    handler.post {
                        interstitialAd.loadAd()
                    }
                    listener.onAdClosed(maxAd.toSdkAd())
                    notifyResult(AdResult.COMPLETE)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    scheduleRetry(error)

                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    retryCount = retryStart
                    listener.onAdLoaded(maxAd.toSdkAd())
                }
            })
        }
    }

    override fun show(callback: (((AdResult) -> Unit))?) {
        // When nothing is loaded, the callback gets FAIL at once and is not stored, so no later
        // MAX event resolves it.
        if (isReady()) {
            setCallback(callback)
            interstitialAd.showAd(activity3)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    open fun isReady() = interstitialAd.isReady

    open fun loadAd() {
        // The load call itself runs on networkExecutor rather than on the caller's thread.
        networkExecutor.execute {
            showNow()
        }
    }

    private fun showNow() {
        interstitialAd.loadAd()
    }
}
