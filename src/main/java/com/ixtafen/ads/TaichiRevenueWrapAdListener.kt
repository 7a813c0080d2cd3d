/*
 * Adds up ad revenue and reports it to Firebase Analytics in batches. Each revenue event adds to a
 * running total kept in the .taichi preferences under prefKey; once the total passes threshold, an
 * eventKey event carries it with the latest currency code and the total restarts at zero.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

open class TaichiRevenueWrapAdListener(adListener: AdListener, context: Context, private val firebaseTracker: FirebaseAnalytics, private val prefKey: String, private val eventKey: String, private val threshold: Float): WrapAdListener(adListener) {
    private val prefs = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()
    private var total = prefs.getFloat(prefKey, 0F)

    private fun track(revenue: AdRevenue) {
        firebaseTracker.apply {
            total += revenue.value.toFloat()
            // Strictly greater: with threshold 0.1 and total 0.08, revenue 0.03 gives 0.11, which
            // fires and resets; landing exactly on 0.1 does not.
            if (total > threshold) {
                log("taichi event:$eventKey value:$total")
                val bundle = Bundle().apply {
                    putDouble(FirebaseAnalytics.Param.VALUE, total.toDouble())
                    putString(FirebaseAnalytics.Param.CURRENCY, revenue.currencyCode)
                }
                logEvent(eventKey, bundle)
                total = 0F
            }
        }
        editor?.apply {
            putFloat(prefKey, total)
        }
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // Events without revenue data are still forwarded through super but leave the total
        // untouched.
        ad.revenue?.also {
            track(it)
        }
    }
}
