/*
 * Singleton that turns configuration values read through getSdkxValue into ad objects and routes
 * show, query and hide requests to them. init runs once: it builds a chain of listener wrappers
 * around adListeners, creates each ad whose id is valid and whose type is not disabled, then posts
 * refreshAds to the main thread to start loading. Calls to hasAd, showAd and hideBanner check
 * initDone and disabledTypes first. A banner request made before init finishes is only recorded in
 * bannerShowPending and bannerPosition, and refreshAds applies it later. disableAd called before
 * init stops the matching objects from being created.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.ads.AdjustRevenueWrapAdListener as AdjustTrackingListener
import app.ads.AppOpenAdManager
import app.ads.AroTrackingListener
import app.ads.DelegatingAdListener
import app.ads.NativeAd
import app.ads.RevenueTrackingListener
import com.ixtafen.ads.LogWrapAdListener as RootAdListener
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

object Ads : AdsComponent {
    /**
     * Each ad field stays null until init finds a valid id for it and its type is not disabled.
     */
    private var videoAd: RewardedMaxAd? = null
    private var interstitialAd: InterstitialMaxAd? = null
    private var bannerAd: BannerAd? = null
    private var maxSplashAd: MaxSplashAd? = null
    private var hotSplashAd: HotSplashAd? = null
    private var admobSplashAd: AppOpenAdManager? = null
    private var nativeAd: NativeAd? = null

    /**
     * initStarted makes a second init call return at once. initDone gates the public calls and is
     * set only after every ad object exists.
     */
    @Volatile private var initStarted = false
    @Volatile private var initDone = false
    @Volatile private var bannerShowPending = false

    /**
     * Innermost target of every listener chain. setAdListener swaps its delegate, so chains
     * already built in init reach the new listener.
     */
    private val adListeners = DelegatingAdListener()
    /**
     * Defaults to 56 dp in pixels, for example 112 px at density 2.0, until init replaces it with
     * the adaptive banner height.
     */
    private var bannerHeight = (56 * Resources.getSystem().displayMetrics.density).toInt()
    @Volatile private var bannerPosition = Gravity.BOTTOM
    /**
     * Entries are only ever added. They are checked when objects are created in init and again on
     * every show or has call.
     */
    private val disabledTypes = mutableSetOf<AdType>()
    private var splashDelayEnabled = true

    /**
     * Observers are removed from the process lifecycle before the references are dropped, so the
     * lifecycle no longer calls them. admobSplashAd is left set, and the SPLASH entry in
     * disabledTypes is what keeps it from showing.
     */
    private fun clearSplashAds() {
        maxSplashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        maxSplashAd = null
        hotSplashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        hotSplashAd = null
    }

    private fun refreshAds() {
        // Load the created ads and apply a banner request made before init finished.
        videoAd?.loadAd()
        interstitialAd?.loadAd()
        bannerAd?.loadAmazonBid()
        if (bannerShowPending) {
            bannerShowPending = false
            bannerAd?.showWithGravity(bannerPosition)
        }
    }

    fun init(activity: Activity) {
        if (initStarted) return
        initStarted = true
        // The adaptive height is in dp, so it is multiplied by the display density to get pixels.
        bannerHeight = (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()

        var isFirebase = false
        // Referencing the FirebaseAnalytics class inside safeRun serves as a presence check.
        // isFirebase becomes true only if that line completes.
        safeRun { isFirebase = FirebaseAnalytics::class.java.name.isNotEmpty() }

        // rev track
        var adListener: WrapAdListener = RootAdListener(adListeners)
        val notTracks = mutableListOf<String>()
        // The comma-separated opt-out list is lowercased before splitting, so "Taichi,ARO" gives
        // ["taichi", "aro"].
        getSdkxValue("sdkX_ads_revenue_not_track")
            ?.takeIf { it.isValidValue() }
            ?.lowercase()?.let {
                notTracks.addAll(it.split(","))
            }
        if(isFirebase){
            val revenueEvents = listOf(
                    Triple("total", "Total_Ads_Revenue_01", 0.1f),
                    Triple("total001", "Total_Ads_Revenue_001", 0.01f),
                    Triple("total005", "Total_Ads_Revenue_005", 0.05f),
                    Triple("total02", "Total_Ads_Revenue_02", 0.2f),
                    Triple("total03", "Total_Ads_Revenue_03", 0.3f),
                    Triple("total05", "Total_Ads_Revenue_05", 0.5f),
                )
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            if (!notTracks.contains("taichi")) {
                // This adds six RevenueTrackingListener layers, one per id, event name and
                // threshold triple, with total05 ending up outermost.
                for ((id, eventName, trackMin) in revenueEvents) {
                    adListener = RevenueTrackingListener(adListener, activity, firebaseAnalytics, id, eventName, trackMin)
                }
            }
            if (!notTracks.contains("aro")) {
                adListener = AroTrackingListener(adListener, firebaseAnalytics)
            }
        }
        if (!notTracks.contains("adjust")) {
            // The Adjust id is only tested for validity. Its value is not passed to the wrapper.
            getSdkxValue("sdkX_adjustId")
                ?.takeIf { it.isValidValue() }
                ?.let {
                    adListener = AdjustTrackingListener(adListener)
                }
        }

        // amazon
        val amazonId = getSdkxValue("sdkX_amazon_appId")
            ?.takeIf { it.isValidValue() }
        var amazonBannerId = getSdkxValue("sdkX_amazon_bannerId")
            ?.takeIf { it.isValidValue() }
        val amazonBannerId1 = getSdkxValue("sdkX_amazon_bannerId2")
            ?.takeIf { it.isValidValue() }
        var amazonType = false
        // Amazon setup needs both an app id and a banner id. If setup fails, the fallback clears
        // amazonBannerId so BannerAd is built without one.
        if (amazonId != null && amazonBannerId != null) {
            safeRun(fallback = {
                amazonBannerId = null
            }) {
                if (isTestMode) {
                    AdRegistration.enableTesting(true)
                }
                AdRegistration.getInstance(amazonId, activity)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // On tablets with a second banner id, that id replaces the first and amazonType is
                // set to true.
                if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId1)) {
                    amazonBannerId = amazonBannerId1
                    amazonType = true
                }
            }
        }

        // video
        getSdkxValue("sdkX_videoId")
            ?.takeIf { it.isValidValue() }
            ?.let {
                if (!disabledTypes.contains(AdType.VIDEO))
                    // Video, interstitial and banner objects are only created here. refreshAds
                    // starts their loading later on the main thread.
                    videoAd = RewardedMaxAd(activity, it, adListener)
            }

        // interstitial
        getSdkxValue("sdkX_interstitialId")
            ?.takeIf { it.isValidValue() }
            ?.let {
                if (!disabledTypes.contains(AdType.INTERSTITIAL))
                    interstitialAd = InterstitialMaxAd(activity, it, adListener)
            }

        // banner
        getSdkxValue("sdkX_bannerId")
            ?.takeIf { it.isValidValue() }
            ?.let {
                if (!disabledTypes.contains(AdType.BANNER))
                    bannerAd = BannerAd(activity, it, amazonBannerId, amazonType, adListener)
            }

        // splash
        if (!disabledTypes.contains(AdType.SPLASH)) {
            getSdkxValue("sdkX_splashId")
                ?.takeIf { it.isValidValue() }
                ?.let {
                    // The MAX splash takes priority. The hot-interstitial and AdMob splash are
                    // considered only when no MAX splash id is configured.
                    maxSplashAd = MaxSplashAd(activity, it, adListener)
                }
            if (maxSplashAd == null) {
                getSdkxValue("sdkX_hotInterstitialId")
                    ?.takeIf { it.isValidValue() }
                    ?.let {
                        hotSplashAd = HotSplashAd(activity, it, adListener)
                    }
                getSdkxValue("sdkX_admob_splashId")
                    ?.takeIf { it.isValidValue() }
                    ?.let {
                        // The AdMob splash starts loading immediately rather than in refreshAds.
                        admobSplashAd = AppOpenAdManager(activity, it, adListener).also { mgr -> mgr.loadAd() }
                    }
            }
        }

        // native
        getSdkxValue("sdkX_nativeId")
            ?.takeIf { it.isValidValue() }
            ?.let {
                if (!disabledTypes.contains(AdType.NATIVE))
                    // The native ad also loads immediately and is stored only after load() has
                    // been called.
                    NativeAd(activity, it, adListener).apply {
                        load()
                        nativeAd = this
                    }
            }

        // refreshAds is posted rather than run directly, so initDone becomes true before the loads
        // and the pending banner are handled.
        ContextCompat.getMainExecutor(activity).execute {
            refreshAds()
        }
        initDone = true
    }

    override fun disableAd(type: AdType?) {
        // A null type disables every AdType and drops both lifecycle-observing splash ads.
        if (type == null) {
            AdType.values().forEach { disabledTypes.add(it) }
            clearSplashAds()
        } else {
            disabledTypes.add(type)
            if (type == AdType.SPLASH) clearSplashAds()
        }
    }

    fun setSplashDelayEnabled(enabled: Boolean) {
        splashDelayEnabled = enabled
    }

    /**
     * force permanently turns the splash delay off. With delay enabled and force false nothing
     * happens. With force true and the ad not ready, it is shown after 3000 ms. hotSplashAd is
     * never consulted here.
     */
    fun showSplash(force: Boolean) {
        if (disabledTypes.contains(AdType.SPLASH)) return
        val ad = maxSplashAd
        if (ad != null) {
            if (force) splashDelayEnabled = false
            if (!splashDelayEnabled) {
                if (ad.isReady()) {
                    ad.show()
                } else if (force) {
                    ad.showDelayed(3000L)
                }
            }
        } else {
            val admobAd = admobSplashAd
            if (admobAd != null) {
                if (force) splashDelayEnabled = false
                if (!splashDelayEnabled) {
                    if (admobAd.isAvailable()) {
                        admobAd.show()
                    } else if (force) {
                        admobAd.scheduleShow(delayMillis = 3000L)
                    }
                }
            }
        }
    }

    override fun getBannerHeight(): Int = bannerHeight

    override fun hasAd(type: AdType): Boolean = when {
        !initDone -> false
        disabledTypes.contains(type) -> false
        else -> when (type) {
            AdType.VIDEO -> videoAd?.isReady() ?: false
            AdType.INTERSTITIAL -> interstitialAd?.isReady() ?: false
            AdType.BANNER -> bannerAd?.isLoaded() ?: false
            // The AdMob fallback applies only when maxSplashAd is null. A present but unready MAX
            // splash returns false.
            AdType.SPLASH -> maxSplashAd?.isReady() ?: (admobSplashAd?.isAvailable() ?: false)
            AdType.NATIVE -> nativeAd?.isReady() ?: false
            else -> false
        }
    }

    override fun hideBanner() {
        if (initDone) {
            bannerAd?.destroy()
        }
        // Clearing the flag stops a banner requested before init from appearing once refreshAds
        // runs.
        bannerShowPending = false
    }

    override fun hideNative() {
        nativeAd?.hide()
    }

    override fun setAdListener(adListener: AdListener) {
        this.adListeners.setDelegate(adListener)
    }

    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        // A disabled type reports FAIL at once, even before init.
        if (disabledTypes.contains(type)) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (initDone) {
            when (val ad: BaseMaxAd? = when (type) {
                AdType.VIDEO -> videoAd
                AdType.INTERSTITIAL -> interstitialAd
                AdType.BANNER -> bannerAd
                AdType.SPLASH -> maxSplashAd ?: admobSplashAd
                AdType.NATIVE -> nativeAd
                else -> null
            }) {
                null -> callback?.invoke(AdResult.FAIL)
                else -> ad.show(callback)
            }
        } else {
            // Before init only a banner request is remembered, and it uses the last bannerPosition
            // (BOTTOM by default). Other types are dropped without invoking the callback.
            when (type) {
                AdType.BANNER -> bannerShowPending = true
                else -> {
                    // ignore when not initialized
                }
            }
        }
    }

    override fun showBanner(position: Int) {
        // The position is stored first so that a pending display applies the latest gravity.
        bannerPosition = position
        if (initDone) {
            bannerAd?.showWithGravity(position)
        } else {
            bannerShowPending = true
        }
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity)
    }

    override fun showNative(params: NativeAdParams) {
        nativeAd?.show(params)
    }

}
