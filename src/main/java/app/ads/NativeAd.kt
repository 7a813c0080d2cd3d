/*
 * Drives one MaxNativeAdLoader and reports its events to the given AdListener as Ad values. A
 * finished load stores the new view and ad and releases the ad before it. show adds the stored
 * view to the activity's content, or only moves it if it is already there. hide removes the view,
 * clears it and starts the next load. isReady only checks that a view is held, so it is false
 * after hide until that load arrives. All view work runs on the UI thread.
 */
package app.ads

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.ixtafen.ads.BaseMaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import helpers.toSdkAd

/**
 * One MAX native ad: loaded ahead, shown in the activity's content at the top or bottom, and
 * replaced by a new load once hidden.
 */
internal class NativeAd(private val activity: Activity, adUnitId: String, private val listener: AdListener) :
    BaseMaxAd(activity, adUnitId, listener) {
    private val loader = MaxNativeAdLoader(adUnitId, activity)
    private var adView: MaxNativeAdView? = null
    private var loadedAd: MaxAd? = null

    init {
        // Revenue is reported in USD with the value the loader gives; the other fields come from
        // toSdkAd.
        loader.setRevenueListener { listener.onAdRevenue(it.toSdkAd().copy(revenue = AdRevenue(it.revenue, "USD"))) }
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                // Destroys the ad loaded before, so at most one loaded ad is ever held.
                loadedAd?.let { loader.destroy(it) }
                loadedAd = ad
                adView = view
                listener.onAdLoaded(ad.toSdkAd())
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                // No MaxAd exists on failure, so the Ad is built from the unit id, with a message
                // of the form "errCode:<code> msg:<message>".
                listener.onAdFailedToLoad(Ad(AdType.NATIVE, "applovinMax", adUnitId),
                    Exception("errCode:${error.code} msg:${error.message}"))
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                listener.onAdClicked(ad.toSdkAd())
            }
        })
    }

    fun load() = loader.loadAd()

    fun isReady() = adView != null

    fun show(params: NativeAdParams) {
        // Returns without showing when nothing is loaded; only the callback overload below reports
        // that case.
        val view = adView ?: return
        val ad = loadedAd ?: return
        activity.runOnUiThread {
            val lp = FrameLayout.LayoutParams(params.width, params.height,
                if (params.alignBottom) Gravity.BOTTOM else Gravity.TOP).apply {
                topMargin = params.marginVertical
                bottomMargin = params.marginVertical
                marginStart = params.marginStart
            }
            // The first show adds the view; later calls only apply the new placement, so the view
            // is never added twice.
            if (view.parent == null) activity.addContentView(view, lp) else view.layoutParams = lp
            listener.onAdShown(ad.toSdkAd())
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady()) {
            // Shows at the bottom of the content with no vertical margin. COMPLETE is reported as
            // soon as the show is posted, before the view is on screen.
            show(NativeAdParams(alignBottom = true, marginVertical = 0))
            callback?.invoke(AdResult.COMPLETE)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    fun hide() {
        val view = adView ?: return
        val ad = loadedAd
        activity.runOnUiThread {
            // A view already removed or never shown closes nothing and starts no new load.
            if (view.parent == null) return@runOnUiThread
            (view.parent as ViewGroup).removeView(view)
            adView = null
            ad?.let { listener.onAdClosed(it.toSdkAd()) }
            // Starts loading the replacement at once, so a later show can use it.
            load()
        }
    }
}
