/*
 * Wraps an AppLovin MAX rewarded ad for the SDK's AdListener in the same way as the interstitial
 * wrapper. Loads go through networkExecutor, failures re-request with capped exponential backoff
 * on the shared handler, and a close re-requests at once. A flag set by the reward event decides
 * whether the callback stored by show receives REWARD or COMPLETE when the ad is hidden. A display
 * failure resolves that callback with FAIL.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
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

class RewardedMaxAd(activity: Activity, adUnitId: String, listener: AdListener)
    : BaseMaxAd(activity, adUnitId, listener) {
    private val activity5 = activity
    private val listener5 = listener
    private val ad = Ad(AdType.VIDEO, "applovinMax", adUnitId)
    private val rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
    init {
        rewardedAd.apply {
            setRevenueListener { impression ->
                listener.onAdRevenue(impression.toSdkAd().copy(revenue = AdRevenue(impression.revenue, "USD")))
            }
            setRequestListener { adId ->
                listener.onAdRequest(ad.copy(adUnitId = adId))
            }
            setListener(object : MaxRewardedAdListener {

                // Set by onUserRewarded during a showing, then read and cleared in onAdHidden, so
                // each showing is judged on its own.
                private var rewarded = false
                // Reset to retryStart in onAdLoaded, so a success after several failures starts
                // the backoff over.
                private var retryCount = retryStart

                fun scheduleRetry(error: MaxError) {
                    // Exponents run 2, 3, and so on, up to retryCap 7, each giving 2^exp seconds
                    // times classifyError(error) plus 0 to 1999 ms of jitter; for example, the
                    // third failure uses exponent 4 and waits 16000 ms times the factor plus
                    // jitter.
                    val exp = min(retryCap, retryCount++)
                    val delay = TimeUnit.SECONDS.toMillis(2.0.pow(exp).toLong()) * classifyError(error) +
                        (2000 * Math.random()).toLong()
                    handler.postDelayed({
                        rewardedAd.loadAd()
                    }, delay)
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toSdkAd())
                }

                // The caller of show gets FAIL for this attempt.
                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    notifyResult(AdResult.FAIL)
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toSdkAd())
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    handler.post {
                        rewardedAd.loadAd()
                    }
                    listener.onAdClosed(maxAd.toSdkAd())
                    // A reward reported during this showing yields REWARD; otherwise the caller
                    // gets COMPLETE.
                    notifyResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
                    rewarded = false
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    scheduleRetry(error)

                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    retryCount = retryStart
                    listener.onAdLoaded(maxAd.toSdkAd())
                }

                override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                    listener.onAdRewarded(maxAd.toSdkAd())
                    rewarded = true
                }
            })
        }
    }

    override fun show(callback: (((AdResult) -> Unit))?) {
        // If nothing is loaded, the callback gets FAIL immediately and is never stored, so a load
        // must have completed before show can succeed.
        if (isReady()) {
            setCallback(callback)
            rewardedAd.showAd(activity5)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    fun isReady() = rewardedAd.isReady

    fun loadAd() {
        // Hands the MAX load to networkExecutor instead of running it on the calling thread.
        networkExecutor.execute {
            showNow()
        }
    }

    private fun showNow() {
        rewardedAd.loadAd()
    }
}
