/*
 * Exposes static entry points that forward event logging and user properties to a single
 * AnalyticsManager built over a shared listener set. The EventPlatform entries wrap those same
 * calls and mark their platform as enabled only while the forwarded call runs.
 */
package com.ixtafen.event

import android.content.Context
import com.ixtafen.event.analytics.AnalyticsManager
import listener.AnalyticsListener as QuintEase
import observer.ListenerSet as QuadEase

object EwEventSDK {

    private val listeners = QuadEase<QuintEase>()
    private val analyticsManager = AnalyticsManager(listeners)

    @JvmStatic
    val firebasePlatform = EventPlatform.FIREBASE

    @JvmStatic
    val umengPlatform = EventPlatform.UMENG

    @JvmStatic
    val yifanPlatform = EventPlatform.YIFAN

    @JvmStatic
    val nullPlatform: callback.EventSink? = null

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        analyticsManager.logEvent(context, event, params)
    }

    @JvmStatic
    fun getUserProperty(name: String): String? {
        return analyticsManager.getStorageKey(name)
    }

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        analyticsManager.setUserProperty(context, propertyName, propertyValue)
    }

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String) {
        // The cast selects the Any overload; without it, this call would resolve to itself and
        // recurse.
        setUserProperty(context, propertyName, propertyValue as Any)
    }

    private var allPlatforms: Array<EventPlatform> = arrayOf()

    enum class EventPlatform(val flag: Int) {
        // The flags are distinct powers of two, so several platforms can be combined into one
        // bitmask.
        FIREBASE(1),
        UMENG(2),
        YIFAN(4);

        var isEnabled = false
            private set

        // Marks this platform as active while the block runs
        private fun runGuarded(block: () -> Unit) {
            // The finally block resets the flag even when the forwarded call throws, so an
            // exception does not leave it true.
            isEnabled = true
            try {
                block()
            } finally {
                isEnabled = false
            }
        }

        // Routes through the singleton, so this platform reads as enabled for the whole duration
        // of EwEventSDK.logEvent.
        fun logEvent(context: Context, event: String, params: Map<String, Any>) = runGuarded {
           EwEventSDK.logEvent(context, event, params)
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) = runGuarded {
           EwEventSDK.setUserProperty(context, propertyName, propertyValue)
        }

        /** One call sends once on this platform. */
        fun sendCount(): Int = 1
    }
}
