/*
 * Tracks how long the observed owner stayed stopped and marks a restart after at least 3 seconds
 * as a hot launch, resetting the stop time.
 */
package com.ixtafen.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

class LifecycleObserver : LifecycleEventObserver {
    /**
     * Long.MAX_VALUE makes the elapsed difference negative, so a start with no recorded stop never
     * qualifies; for example, a stop at 10000 ms and a start at 14000 ms gives 4000, which does.
     */
    private var lastStopTime = Long.MAX_VALUE

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (SystemClock.elapsedRealtime() - lastStopTime >= 3000L) {
                    lastStopTime = Long.MAX_VALUE
                    // the event data is built but not sent
                    val sdkX = SdkX
                    val endPoint = EventEndPoint.YF
                    mapOf("target_key" to "hot_launch")
                }
            }
            Lifecycle.Event.ON_STOP -> {
                lastStopTime = SystemClock.elapsedRealtime()
            }
            else -> {}
        }
    }
}
