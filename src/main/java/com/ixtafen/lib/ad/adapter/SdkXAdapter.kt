/*
 * Adapts the shared sdkx `ads` object to BaseAdAdapter, so banner, native, splash, video and
 * interstitial requests go straight to it. Readiness queries become ads.hasAd checks for one ad
 * type, and the activity lifecycle hooks do nothing. init installs an inner listener that turns
 * each sdkx callback into an AdInfo and forwards it to getListener(). The listener keeps one flag
 * between calls, which carries whether a video granted its reward through to that video's close
 * callback.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.ads
import config.AdConfig
import app.App
import sdkcheck.SdkAvailability

class SdkXAdapter : BaseAdAdapter() {

    companion object

    private var enabled = true

    /**
     * Logs only in debug builds, under the adapter name plus "test", so the tag is "SdkXtest".
     */
    private fun logDebug(event: String) {
        if (App.isDebug()) {
            IxtafenLog.logLibInfo(getAdName() + "test", event)
        }
    }

    override fun init(app: Application) {
        // Installs the inner listener on the shared ads object, so each sdkx callback reaches
        // getListener().
        ads.setAdListener(SdkXAdListener())
        super.init(app)
    }

    override fun onCreate(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onPause(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun getAdName(): String = "SdkX"

    override fun createConfig(): AdConfig = AdConfig()

    override fun getPriority(context: Context): Int = ads.getBannerHeight()

    override fun isTypeAllowed(context: Context, adType: String): Boolean = true

    override fun preload(context: Context, sceneInfo: SceneInfo) {
        ads.hideNative()
    }

    override fun isReady(context: Context): Boolean {
        // The banner check result is ignored; banners are always reported as available
        ads.hasAd(AdType.BANNER)
        return true
    }

    override fun showBannerView(context: Context, container: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        // A "gravity" param must parse as an integer, or toInt throws. Only Gravity.TOP (48) puts
        // the banner at the top, and any other value, such as 80, puts it at the bottom. Without
        // the param, the SDK's own banner show is used.
        if (sceneInfo.paramMap.containsKey("gravity")) {
            val isBottom = sceneInfo.paramMap["gravity"]?.toInt() != Gravity.TOP
            ads.showBanner(if (isBottom) Gravity.BOTTOM else Gravity.TOP)
        } else {
            ads.showAd(AdType.BANNER)
        }
        return true
    }

    override fun showInLayout(context: Context, container: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        ads.showNative(NativeAdParams(true, 16, 0))
        return true
    }

    override fun attachView(context: Context, container: ViewGroup?) {
        ads.hideBanner()
    }

    override fun showOverlay(context: Context, container: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        ads.showAd(AdType.SPLASH) {}
        return true
    }

    override fun isRewardReady(context: Context): Boolean {
        return ads.hasAd(AdType.VIDEO)
    }

    override fun isPrepared(context: Context): Boolean {
        return ads.hasAd(AdType.SPLASH)
    }

    override fun isInitializedFor(context: Context): Boolean {
        return ads.hasAd(AdType.INTERSTITIAL)
    }

    override fun isLoadingNow(context: Context): Boolean {
        return ads.hasAd(AdType.INTERSTITIAL)
    }

    /**
     * Starts the video ad as soon as one is loaded, so true means playback was requested, not only
     * that a video could be shown.
     */
    override fun canShowScene(context: Context, sceneInfo: SceneInfo): Boolean {
        return if (ads.hasAd(AdType.VIDEO)) {
            ads.showAd(AdType.VIDEO) {}
            true
        } else {
            false
        }
    }

    /**
     * Same pattern for interstitials: the ad is shown at once when loaded, and the method returns
     * false otherwise.
     */
    override fun showScene(context: Context, sceneInfo: SceneInfo): Boolean {
        return if (ads.hasAd(AdType.INTERSTITIAL)) {
            ads.showAd(AdType.INTERSTITIAL) {}
            true
        } else {
            false
        }
    }

    private inner class SdkXAdListener : AdListener {

        /**
         * Set when a video grants its reward and passed to onAdClose. It is cleared after a video
         * closes, so the next video starts unrewarded.
         */
        private var rewarded = false

        /**
         * Revenue comes from the sdkx value, divided by 1000 when the AnyThink SDK is present, so
         * 2.5 becomes 0.0025. When sdkx gives no value, the Unity Ads adapter is present and the
         * raw object is a MaxAd, that MaxAd supplies the revenue in USD. Otherwise the revenue
         * fields keep AdInfo's defaults.
         */
        private fun buildAdInfo(ad: Ad): AdInfo {
            return AdInfo().also {
                it.type = ad.type.name.lowercase()
                it.`object` = ad.rawInfo
                it.platform = ad.networkName

                ad.revenue?.let { rev ->
                    it.revenuePrice =
                        if (SdkAvailability.hasAnyThinkSdk()) rev.value / 1000.0 else rev.value
                    it.revenueCurrencyCode = rev.currencyCode
                } ?: run {
                    val rawInfo = ad.rawInfo
                    if (SdkAvailability.hasUnityAdsAdapter() && rawInfo != null && rawInfo is MaxAd) {
                        it.revenuePrice = rawInfo.revenue
                        it.revenueCurrencyCode = "USD"
                    }
                }
            }
        }

        override fun onAdClicked(ad: Ad) {
            logDebug("onAdClicked")
            getListener().onAdClick(buildAdInfo(ad))
        }

        override fun onAdClosed(ad: Ad) {
            logDebug("onAdClosed")
            // The close reports the flag before it is reset, so a rewarded video closes with true.
            getListener().onAdClose(buildAdInfo(ad), rewarded)
            if (ad.type === AdType.VIDEO) {
                rewarded = false
            }
        }

        override fun onAdFailedToLoad(ad: Ad, error: Exception) {
            logDebug("onAdFailedToLoad")
            getListener().onAdLoadFail(buildAdInfo(ad), error.message)
        }

        override fun onAdFailedToShow(ad: Ad, error: Exception) {
            logDebug("onAdFailedToShow")
            getListener().onAdShowFail(buildAdInfo(ad), error.message)
        }

        override fun onAdLoaded(ad: Ad) {
            logDebug("onAdLoaded")
            getListener().onAdLoad(buildAdInfo(ad))
        }

        override fun onAdRequest(ad: Ad) {
            super.onAdRequest(ad)
            logDebug("onAdRequest")
            getListener().onAdLoadStart(buildAdInfo(ad))
        }

        override fun onAdRevenue(ad: Ad) {
            logDebug("onAdRevenue")
            getListener().onAdRevenuePaid(buildAdInfo(ad))
        }

        override fun onAdRewarded(ad: Ad) {
            logDebug("onAdRewarded")
            getListener().onAdReward(buildAdInfo(ad))
            if (ad.type === AdType.VIDEO) {
                rewarded = true
            }
        }

        override fun onAdShown(ad: Ad) {
            logDebug("onAdShown")
            getListener().onAdShow(buildAdInfo(ad))
        }
    }
}
