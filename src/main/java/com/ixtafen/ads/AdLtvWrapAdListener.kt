/*
 * Reports ad shows and clicks to Adjust as a custom event under eventId, with the ad's unit id,
 * type, network, event code and a timestamp attached as callback parameters. Each override first
 * lets the wrapped listener handle the event through super, then builds and sends the Adjust
 * event. When logging is enabled, the same fields are also written as one line of key:value pairs.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal open class AdLtvWrapAdListener(private val eventId: String, adListener: AdListener) :
    WrapAdListener(adListener) {
    private fun adLtv(ad: Ad, adEvent: String) {
        val event = AdjustEvent(eventId).apply {
            addCallbackParameter("ad_pid", ad.adUnitId)
            addCallbackParameter("ad_adtype", ad.type.toString().lowercase())
            addCallbackParameter("ad_adnet", ad.networkName)
            addCallbackParameter("ad_event", adEvent)
            // Seconds since the Unix epoch, as text.
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toInt().toString())
        }

        // do log
        if (isLoggable()) {
            log(mapOf(
                "ad_pid" to ad.adUnitId,
                "ad_adtype" to ad.type.toString().lowercase(),
                "ad_adnet" to ad.networkName,
                "ad_event" to adEvent,
                "ad_event" to adEvent,
                "ad_date" to (System.currentTimeMillis() / 1000).toInt().toString()
            ).run {
                buildString {
                    append("adLtv ")
                    keys.forEach {
                        append(it).append(":")
                            .append(get(it)).append(" ")
                    }
                }
            })
        }
        Adjust.trackEvent(event)
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        // Clicks carry ad_event code 2 and shows carry code 1.
        adLtv(ad, "2")
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        adLtv(ad, "1")
    }

}
