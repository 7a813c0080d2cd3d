/*
 * Loads and shows one AdMob rewarded ad at a time and reports its lifecycle to an AdListener,
 * tagging each event with the ad source name. loadAd stores the loaded ad in impl, which is all
 * isLoaded checks; show consumes impl, and after dismissal or a show failure reload schedules the
 * next load. Load failures also go through reload, and a successful load resets the retry counter,
 * so the delay grows only across consecutive failures.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class RewardedAd(private val activity: Activity, adUnitId: String, val listener: AdListener): BaseAd(activity, adUnitId, listener) {
    private var impl: com.google.android.gms.ads.rewarded.RewardedAd? = null
    val ad = Ad(AdType.VIDEO, "admob", adUnitId)
    /**
     * Exponent for the reload delay; bumped on every reload and reset to initRetryCount on each
     * successful load.
     */
    private var retryAttempt = initRetryCount
    var networkName: String? = null

    override val isLoaded: Boolean
        get() = impl != null

    override fun loadAd() {
        com.google.android.gms.ads.rewarded.RewardedAd.load(
            activity,
            ad.adUnitId,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    impl = null
                    listener.onAdFailedToLoad(ad.replaceNetwork(adError.responseInfo?.loadedAdapterResponseInfo?.adSourceName), Exception(adError.toString()))
                    // Retrying from here keeps the ad reloading on its own after failures, each
                    // wait longer than the last until the cap.
                    reload()
                }

                override fun onAdLoaded(rewardedAd: com.google.android.gms.ads.rewarded.RewardedAd) {
                    retryAttempt = initRetryCount
                    networkName = rewardedAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    impl = rewardedAd
                    rewardedAd.onPaidEventListener = OnPaidEventListener {
                        // valueMicros is in millionths of the currency unit, so 1,500,000 micros
                        // becomes a revenue value of 1.5.
                        listener.onAdRevenue(ad.replaceNetwork(networkName).copy(revenue = AdRevenue(it.valueMicros / 1e6, it.currencyCode)))
                    }
                    listener.onAdLoaded(ad.replaceNetwork(networkName))
                }
            })
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded) {
            // Stored rather than called now, because the outcome is only known once the ad is
            // dismissed or fails to show.
            setOneshotCallback(callback)
            activity.runOnUiThread {
                impl?.apply {
                    var rewarded = false
                    fullScreenContentCallback = object : FullScreenContentCallback() {
                        // Dismissal and show failure both trigger a reload; this flag keeps one
                        // show from scheduling two loads.
                        var hasReloaded = false
                        override fun onAdClicked() {
                            listener.onAdClicked(ad.replaceNetwork(networkName))
                        }

                        override fun onAdDismissedFullScreenContent() {
                            listener.onAdClosed(ad.replaceNetwork(networkName))
                            if (!hasReloaded) {
                                hasReloaded = true
                                reload()
                            }
                            // rewarded is set only by the reward listener passed to show below, so
                            // closing before earning the reward yields COMPLETE rather than
                            // REWARD.
                            sendResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            listener.onAdFailedToShow(
                                ad.replaceNetwork(networkName),
                                Exception(adError.toString())
                            )
                            if (!hasReloaded) {
                                hasReloaded = true
                                reload()
                            }
                            // After a show failure the stored callback gets FAIL, then is cleared.
                            sendResult(AdResult.FAIL)
                            setOneshotCallback(null)
                        }

                        override fun onAdImpression() {

                        }

                        override fun onAdShowedFullScreenContent() {
                            listener.onAdShown(ad.replaceNetwork(networkName))
                        }
                    }
                    show(getCurrentActivity()) { rewarded = true;listener.onAdRewarded(ad.replaceNetwork(networkName)) }
                }
                // Cleared right after the show call so the same ad object cannot be shown twice;
                // isLoaded stays false until the next load succeeds.
                impl = null
            }
        } else {
            // Nothing to show, so the caller gets FAIL at once and no callback is stored.
            callback?.invoke(AdResult.FAIL)
        }
    }

    internal fun reload() {
        // Uses the current attempt, then increments it. With retryAttempt 3 and maxRetryCount at
        // least 3, the delay is 2^3 = 8 seconds, 8000 ms, and the next call waits 16; past the cap
        // the wait stays at 2^maxRetryCount seconds.
        val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryAttempt++)).toLong())
        handler.postDelayed({
            loadAd()
        }, delay)
    }
}
