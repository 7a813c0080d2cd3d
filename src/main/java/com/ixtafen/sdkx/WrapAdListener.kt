/*
 * Decorates an AdListener: each of the nine callbacks passes straight to the wrapped listener with
 * the same arguments, and nothing else happens here. An override that skips super therefore keeps
 * that event from reaching the wrapped listener.
 */
package com.ixtafen.sdkx

/**
 * Forwards every callback to the wrapped listener; subclasses add their work after calling super.
 */
open class WrapAdListener(private val adListener: AdListener) : AdListener {
    override fun onAdRequest(ad: Ad) = adListener.onAdRequest(ad)
    override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)
    override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)
    override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)
    override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)
    override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)
    override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)
    override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)
    override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)
}
