/*
 * Requests an Amazon bid for a banner slot, then makes the BannerAd's MaxAdView load, passing
 * either the bid response or the error as a local extra parameter so the load goes ahead either
 * way.
 */
package com.ixtafen.ads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat

class AmazonBanner(slotId: String, leader: Boolean) {
    /**
     * The size comes from the MAX leader or banner format and is tagged with the slot id for the
     * bid request.
     */
    private val adSize = (if(leader) MaxAdFormat.LEADER else MaxAdFormat.BANNER).size.let {
        DTBAdSize(it.width, it.height, slotId)
    }

    fun loadAd(ad: BannerAd) {
        val request = DTBAdRequest().apply { setSizes(adSize) }
        val callback = object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                // getView() is null before a view exists or after destroy cleared it, so a late
                // reply then triggers no load.
                ad.getView()?.apply {
                    runOnMain {
                        setLocalExtraParameter("amazon_ad_error", adError)
                        loadAd()
                    }
                }
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                ad.getView()?.apply {
                    runOnMain {
                        setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        loadAd()
                    }
                }
            }
        }
        request.loadAd(callback)
    }
}
