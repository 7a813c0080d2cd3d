/*
 * Ad lifecycle callbacks: shown, clicked, rewarded and closed must be implemented, and the others
 * default to doing nothing.
 */
package com.ixtafen.sdkx

interface AdListener {
    fun onAdRequest(ad: Ad) {}
    fun onAdLoaded(ad: Ad) {}
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}
    fun onAdShown(ad: Ad)
    fun onAdFailedToShow(ad: Ad, e: Exception) {}
    fun onAdClicked(ad: Ad)
    fun onAdRewarded(ad: Ad)
    fun onAdClosed(ad: Ad)
    fun onAdRevenue(ad: Ad) {}
}
