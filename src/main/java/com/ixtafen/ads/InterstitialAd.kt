/*
 * Loads one Google Mobile Ads interstitial at a time and shows it on request, reporting each stage
 * to the AdListener with the ad tagged by the network that served it. loadAd either fills impl or
 * schedules a retry with a growing delay. show hands the loaded ad over and clears impl, so
 * isLoaded turns false; the next load starts only after a dismissal or a show failure. Results
 * reach the caller once, through BaseAd's one-shot callback.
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
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class InterstitialAd(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener) : BaseAd(activity, adUnitId, listener) {

    private val ad = Ad(AdType.INTERSTITIAL, "admob", adUnitId)
    private var impl: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var networkName: String? = null
    /**
     * Starts at initRetryCount and is reset to it after every successful load.
     */
    private var retryAttempt = initRetryCount

    private fun reload() {
        // The delay is 2^min(maxRetryCount, attempt) seconds, using the attempt value from before
        // the increment. With the defaults 2 and 7, retries wait 4, 8, 16 seconds and so on,
        // capped at 128.
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryAttempt++)).toLong())
        handler.postDelayed({ loadAd() }, delayMillis)
    }

    override fun isLoaded(): Boolean {
        return impl != null
    }

    override fun loadAd() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, ad.adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Clearing impl makes isLoaded false. The listener receives the serving source's
                // name when the error carries one, and then a retry is scheduled.
                impl = null
                listener.onAdFailedToLoad(ad.replaceNetwork(adError.responseInfo?.loadedAdapterResponseInfo?.adSourceName),
                    Exception(adError.toString()))
                reload()
            }

            override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                retryAttempt = initRetryCount
                networkName = interstitialAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                impl = interstitialAd
                impl!!.onPaidEventListener = OnPaidEventListener {
                    // Paid values arrive in micros, so 1500000 micros is reported as 1.5 in the
                    // event's currency.
                    listener.onAdRevenue(ad.replaceNetwork(networkName)
                        .copy(revenue = AdRevenue(it.valueMicros / 1000000.0, it.currencyCode)))
                }

                listener.onAdLoaded(ad.replaceNetwork(networkName))
            }
        })
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            // The callback is stored only when an ad is ready; otherwise it receives FAIL at once.
            oneshotCallback = callback
            activity.runOnUiThread {
                impl?.run {
                    fullScreenContentCallback = object : FullScreenContentCallback() {
                        // Ensures only one reload is scheduled per show, even if both dismissal
                        // and failure are reported.
                        var hasReloaded = false
                        override fun onAdClicked() {
                            this@InterstitialAd.listener.onAdClicked(ad.replaceNetwork(networkName))
                        }

                        override fun onAdDismissedFullScreenContent() {
                            this@InterstitialAd.listener.onAdClosed(ad.replaceNetwork(networkName))
                            // A dismissal counts as a completed show for the caller.
                            this@InterstitialAd.sendResult(AdResult.COMPLETE)
                            if (!hasReloaded) {
                                hasReloaded = true
                                this@InterstitialAd.reload()
                            }
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            this@InterstitialAd.listener.onAdFailedToShow(ad.replaceNetwork(networkName),
                                Exception(adError.toString()))
                            if (!hasReloaded) {
                                hasReloaded = true
                                this@InterstitialAd.reload()
                            }
                            // A failed show delivers FAIL to the pending callback, then drops it.
                            this@InterstitialAd.sendResult(AdResult.FAIL)
                            oneshotCallback = null
                        }

                        override fun onAdImpression() {}
                        override fun onAdShowedFullScreenContent() {
                            this@InterstitialAd.listener.onAdShown(ad.replaceNetwork(networkName))
                        }
                    }

                    show(getCurrentActivity())
                }
                // Cleared right after the ad is handed over, so further show calls fail until the
                // reload triggered by dismissal or failure succeeds.
                impl = null
            }
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }
}
