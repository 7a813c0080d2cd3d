package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal class AdjustRevenueWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        // The wrapped listener always gets the call; only ads carrying revenue reach Adjust.
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        // The ads reaching this listener are mediated by AppLovin MAX, whichever network served them.
        val revenueLog = AdjustAdRevenue("applovin_max_sdk")
        revenueLog.setRevenue(revenue.value, revenue.currencyCode)
        revenueLog.setAdRevenueNetwork(ad.networkName)
        Adjust.trackAdRevenue(revenueLog)
    }
}
