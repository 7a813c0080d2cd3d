/*
 * Schedules a delayed show of a splash ad through the handler inherited from BaseAd.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType

class SplashAd(private val activity: Activity, adUnitId: String, private val listener: AdListener): BaseAd(activity, adUnitId, listener) {
    private val ad = Ad(AdType.SPLASH, "admob", adUnitId)

    override val isLoaded: Boolean
        get() = false

    /**
     * isLoaded is checked when the delay expires, not when it is scheduled, and show is then
     * called with no arguments.
     */
    fun showDelay(delay: Long) {
        handler.postDelayed({
            if (isLoaded) {
                show()
            }
        }, delay)
    }

    override fun loadAd() {
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
    }
}
