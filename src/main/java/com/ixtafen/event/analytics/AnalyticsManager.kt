/*
 * Sends one analytics event or user property to up to three channels, Firebase, Umeng and YF,
 * either through each vendor's SDK or through sdkX. Each channel is gated by a local flag and by
 * the EwEventSDK platform switches: an explicitly enabled platform wins, enabling another one
 * turns this one off, and with none enabled a per-channel fallback decides. logEvent merges the
 * stored user properties into the event's params and adds up the send counts. It then passes the
 * event to listeners, the debugger, EventReporter and the current trace.
 */
package com.ixtafen.event.analytics

import android.content.Context
import android.os.Bundle
import com.EventFallback
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.debugger.DebuggerEvent
import com.ixtafen.pool.StatePool
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.ConcurrentHashMap
import listener.AnalyticsListener
import observer.ListenerSet
import storage.PreferenceStore
import events.EventReporter
import state.PropertyStateValue
import trace.TraceHub

open class AnalyticsManager(
    private val listeners: ListenerSet<AnalyticsListener>
) {
    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yfEnabled = false
    private var sdkxAvailable = false
    /**
     * The fallbacks decide a channel only when no EwEventSDK platform switch is on; they start
     * true, so by default every flagged channel sends.
     */
    private var firebaseFallback = true
    private var umengFallback = true
    /**
     * User properties cached by setUserProperty and merged into every later event; a
     * ConcurrentHashMap rejects nulls, which the non-null Any type rules out.
     */
    private val properties = ConcurrentHashMap<String, Any>()
    private var yfFallback = true
    /**
     * Consulted only when sdkxAvailable is true; see isSdkxEnabled.
     */
    private var useSdkx = false

    // Marks every channel as available; sdkx only once its entry point resolves
    private fun initFlags() {
        try {
            firebaseEnabled = true
        } catch (_: Throwable) {
        }
        try {
            umengEnabled = true
        } catch (_: Throwable) {
        }
        try {
            yfEnabled = true
        } catch (_: Throwable) {
        }
        try {
            // Touching the class forces sdkX to load; if it cannot, the Throwable is caught and
            // sdkxAvailable stays false.
            sdkX.javaClass
            sdkxAvailable = true
        } catch (_: Throwable) {
        }
    }

    init {
        initFlags()
        // Resource names with the "pp_" prefix get a PropertyStateValue for the rest of the name,
        // e.g. "pp_level" gives "level"; any other name yields null.
        StatePool.registerCreator { resName ->
            when {
                resName.startsWith("pp_") -> PropertyStateValue(resName.substring(3))
                else -> null
            }
        }
    }

    /**
     * Order matters: the Firebase switch wins, then a Umeng or YF switch turns Firebase off, and
     * with no switch on, firebaseFallback decides.
     */
    private fun isFirebaseEnabled(): Boolean =
        if (firebaseEnabled) {
            when {
                EwEventSDK.firebasePlatform.isEnabled -> true
                EwEventSDK.umengPlatform.isEnabled || EwEventSDK.yifanPlatform.isEnabled -> false
                else -> firebaseFallback
            }
        } else false

    protected fun isUmengEnabled(): Boolean =
        if (umengEnabled) {
            when {
                EwEventSDK.umengPlatform.isEnabled -> true
                // Unlike the other two checks, the shared isSuppressed flag also turns Umeng off
                // when Umeng is not switched on explicitly.
                isSuppressed || EwEventSDK.firebasePlatform.isEnabled || EwEventSDK.yifanPlatform.isEnabled -> false
                else -> umengFallback
            }
        } else false

    protected fun isYfEnabled(): Boolean =
        if (yfEnabled) {
            when {
                EwEventSDK.yifanPlatform.isEnabled -> true
                EwEventSDK.firebasePlatform.isEnabled || EwEventSDK.umengPlatform.isEnabled -> false
                else -> yfFallback
            }
        } else false

    /**
     * Returns 0 when gated off, otherwise the platform's sendCount after sending; logEvent adds
     * these into its total.
     */
    private fun logFirebase(context: Context, event: String, params: Map<String, Any>?): Int {
        if (!isFirebaseEnabled()) return 0
        if (isSdkxEnabled()) {
            sdkX.trackEvent(EventEndPoint.FIREBASE, event, params)
        } else {
            FirebaseAnalytics.getInstance(context).logEvent(event, params?.toBundle())
        }
        return EwEventSDK.firebasePlatform.sendCount()
    }

    private fun logUmeng(context: Context, event: String, params: Map<String, Any>?): Int {
        if (!isUmengEnabled()) return 0
        if (isSdkxEnabled()) {
            sdkX.trackEvent(EventEndPoint.UMENG, event, params)
        } else {
            // Null params go to EventFallback instead of MobclickAgent; calls from logEvent always
            // pass a non-null map.
            if (params == null) EventFallback.onEmptyEvent() else MobclickAgent.onEventObject(context, event, params)
        }
        return EwEventSDK.umengPlatform.sendCount()
    }

    private fun logYf(event: String, params: Map<String, Any>?): Int {
        if (!isYfEnabled()) return 0
        if (isSdkxEnabled()) {
            sdkX.trackEvent(EventEndPoint.YF, event, params)
        } else {
            YFDataAgent.trackEvents(event, params)
        }
        return EwEventSDK.yifanPlatform.sendCount()
    }

    /**
     * Int, Long, Boolean, String, Float and Double keep their type; anything else is stored as its
     * toString, e.g. a List [1, 2] becomes the string "[1, 2]".
     */
    private fun Map<String, Any>.toBundle(): Bundle {
        val bundle = Bundle()
        for ((k, v) in this) {
            when (v) {
                is Int -> bundle.putInt(k, v)
                is Long -> bundle.putLong(k, v)
                is Boolean -> bundle.putBoolean(k, v)
                is String -> bundle.putString(k, v)
                is Float -> bundle.putFloat(k, v)
                is Double -> bundle.putDouble(k, v)
                else -> bundle.putString(k, v.toString())
            }
        }
        return bundle
    }

    /**
     * The sdkX route needs both a loaded sdkX class and useSdkx set; otherwise each channel uses
     * its own SDK.
     */
    fun isSdkxEnabled(): Boolean {
        return if (sdkxAvailable) {
            useSdkx
        } else {
            false
        }
    }

    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        // Properties are copied first and event params laid over them, so event keys win:
        // properties {level=3} plus params {level=5, id=a} sends {level=5, id=a}. Copying leaves
        // the shared map unchanged.
        val params = HashMap(properties).apply {
            putAll(params)
        }
        // Channels that are off add 0, so count covers only the channels that sent; TraceHub turns
        // it into a status.
        var count = logFirebase(context, event, params)
        count += logUmeng(context, event, params)
        count += logYf(event, params)
        listeners.notifyListeners { onEvent(event, params) }
        DebuggerEvent.trackEvent(context, event, params)
        EventReporter.reportEvent(event, params, count)
        TraceHub.current()?.record(event, params, TraceHub.toStatus(count))
        EwEventSDK.nullPlatform
    }

    /**
     * Only Firebase and YF receive the property here; Umeng is never called. Direct Firebase gets
     * the string form, while sdkX and YF get the original value.
     */
    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val v = propertyValue.toString()
        var count = 0
        if (isFirebaseEnabled()) {
            if (isSdkxEnabled()) {
                sdkX.setUserProperty(EventEndPoint.FIREBASE, propertyName, propertyValue)
            } else {
                FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, v)
            }
            count += EwEventSDK.firebasePlatform.sendCount()
        }
        if (isYfEnabled()) {
            if (isSdkxEnabled()) {
                sdkX.setUserProperty(EventEndPoint.YF, propertyName, propertyValue)
            } else {
                YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
            }
            count += EwEventSDK.yifanPlatform.sendCount()
        }
        // The string form is persisted and the raw value cached, so every later logEvent carries
        // this property.
        PreferenceStore.write(propertyName, v, "ew_analytics")
        properties[propertyName] = propertyValue
        listeners.notifyListeners { onUserProperty(propertyName, v) }
        DebuggerEvent.trackProperty(context, propertyName, propertyValue.toString())
        EventReporter.reportUserProperty(propertyName, v, count)
        TraceHub.current()?.record("设置用户属性", "$propertyName=$v", TraceHub.toStatus(count))
    }

    /**
     * Reads back what setUserProperty wrote to the same "ew_analytics" store.
     */
    fun getStorageKey(name: String) = PreferenceStore.read(name, "ew_analytics")

    companion object {
        // Shared by all instances; nothing in this class sets it to true.
        private var isSuppressed = false
    }
}
