/*
 * Passes every ad callback to the wrapped listener and adds each ad's revenue to a running total
 * kept in SharedPreferences. When the total goes above the threshold, it logs one Firebase
 * Analytics event with the total and its currency, then starts again from zero, so the total
 * carries over across app restarts.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.ads.log
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

internal class RevenueTrackingListener(wrap: AdListener,
                                                context: Context,
                                                private val analytics: FirebaseAnalytics,
                                                private val prefKey: String,
                                                private val eventKey: String,
                                                private val threshold: Float) : WrapAdListener(wrap) {
    private val prefs = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()

    /**
     * Resumes from the stored total, or starts at 0 on first run.
     */
    private var accumulatedRevenue: Float = prefs.getFloat(prefKey, 0F)

    private fun accumulateRevenue(revenue: AdRevenue) {
        val analytics = analytics
        accumulatedRevenue += revenue.value.toFloat()
        val accumulatedRevenueCopy = accumulatedRevenue
        // The comparison is strictly greater: with a threshold of 0.5, a total of 0.45 + 0.10 =
        // 0.55 fires an event with 0.55 and resets, while exactly 0.5 does not.
        if (accumulatedRevenueCopy > threshold) {
            log("taichi event:$eventKey value:$accumulatedRevenueCopy")
            // Send taichi event to Firebase
            val bundle = Bundle()
            bundle.putDouble("value", accumulatedRevenueCopy.toDouble())
            bundle.putString("currency", revenue.currencyCode)
            analytics.logEvent(eventKey, bundle)

            // Reset accumulated revenue
            accumulatedRevenue = 0F
        }
        // Saved after every revenue callback, whether or not a reset happened, so the stored value
        // follows the in-memory total.
        editor?.putFloat(prefKey, accumulatedRevenue)
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // Ads without revenue data leave the total unchanged.
        val revenue = ad.revenue ?: return
        accumulateRevenue(revenue)
    }
}
