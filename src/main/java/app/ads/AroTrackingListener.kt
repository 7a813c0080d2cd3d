/*
 * Wraps an ad listener. Each revenue callback reaches the wrapped listener first, then becomes a
 * Firebase ad_impression event carrying the network, format, unit, value and currency.
 */
package app.ads

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

/**
 * Logs each paid impression to Firebase as ad_impression, after the wrapped listener has it.
 */
internal class AroTrackingListener(wrap: AdListener, private val analytics: FirebaseAnalytics) : WrapAdListener(wrap) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // Impressions without revenue data stop here, so only paid ones reach Firebase.
        val revenue = ad.revenue ?: return
        val bundle = Bundle()
        bundle.putString("ad_platform", "appLovin")
        bundle.putString("ad_source", ad.networkName)
        // The enum name in lower case, e.g. NATIVE becomes "native".
        bundle.putString("ad_format", ad.type.name.lowercase())
        bundle.putString("ad_unit_name", ad.adUnitId)
        bundle.putDouble("value", revenue.value)
        bundle.putString("currency", revenue.currencyCode)
        analytics.logEvent("ad_impression", bundle)
    }
}
