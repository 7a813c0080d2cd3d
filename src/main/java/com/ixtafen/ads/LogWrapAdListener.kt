/*
 * Logs every ad event that passes through, on top of whatever the WrapAdListener base does with
 * it. Each override calls the superclass handler first and only then writes a line made of the ad
 * type in lowercase and the callback name, so logging never runs ahead of the wrapped handling.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class LogWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {
    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        log("${ad.type.toString().lowercase()} onAdClicked")
    }

    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        log("${ad.type.toString().lowercase()} onAdClosed")
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        // The two failure callbacks go through loge instead of log and append the exception
        // message, which prints as null when the exception carries none.
        loge("${ad.type.toString().lowercase()} onAdFailedToLoad msg:${e.message}")
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        loge("${ad.type.toString().lowercase()} onAdFailedToShow msg:${e.message}")
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        log("${ad.type.toString().lowercase()} onAdLoaded")
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        log("${ad.type.toString().lowercase()} onAdRevenue")
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        log("${ad.type.toString().lowercase()} onAdRewarded")
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        log("${ad.type.toString().lowercase()} onAdShown")
    }
}
