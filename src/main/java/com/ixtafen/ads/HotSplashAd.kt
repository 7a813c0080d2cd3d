/*
 * Shows this interstitial when the whole app comes back to the foreground. It observes the process
 * lifecycle, starts a load on the first background stop, and calls show on a later resume that
 * follows a stop.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener

class HotSplashAd(activity: Activity, adUnitId: String, listener: AdListener) :
    InterstitialMaxAd(activity, adUnitId, listener), LifecycleEventObserver {

    private var wasStopped = false
    private var stopPending = false

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (wasStopped) {
                    // A set isInitialized is used up by one resume, which then shows nothing;
                    // later resumes after a stop call show.
                    if (isInitialized) {
                        isInitialized = false
                    } else {
                        show()
                    }
                }
                wasStopped = false
            }
            Lifecycle.Event.ON_STOP -> {
                wasStopped = true
                // Nothing in this class clears stopPending, so only the first stop calls loadAd.
                if (!stopPending) {
                    stopPending = true
                    loadAd()
                }
            }
            else -> {}
        }
    }
}
