/*
 * Ad operations with defaults that do nothing: hasAd reports false and the banner height is 0.
 * showBanner ignores its position and calls showAd with the banner type and no callback.
 */
package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {
    fun hasAd(type: AdType): Boolean = false
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}
    fun showBanner(position: Int) = showAd(AdType.BANNER)
    fun hideBanner() {}
    fun showNative(params: NativeAdParams) {}
    fun hideNative() {}
    fun getBannerHeight(): Int = 0
    fun disableAd(type: AdType?) {}
    fun setAdListener(adListener: AdListener) {}
    fun showDebugger(activity: Activity) {}
}
