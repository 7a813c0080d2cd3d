/*
 * Thin internal wrappers that give this package short names for UtilsKt helpers and state, the ads
 * SharedPreferences file, thread hops and SdkX user-property reporting. Each wrapper only
 * forwards, so it behaves exactly like its target.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.ixtafen.sdkx.EventEndPoint
import kotlin.concurrent.thread

// The forms in which this package's files call the helpers of UtilsKt.kt (in another file, as
// some have the same JVM names there).

internal fun String.isValidValue(): Boolean = isValidValue(this)

internal val isTestMode get() = testMode

internal val isLogEnabled get() = logEnabled

internal fun isLoggable() = logEnabled

internal fun isYfInitialized() = yfInitialized

internal fun getCurrentActivity(): Activity = currentActivity

internal fun getUniqueId() = uniqueId

/**
 * Each access asks the Context for the private preferences file named ".ads"; prefs(context) does
 * the same lookup.
 */
internal val Context.adsPreferences: SharedPreferences
    get() = getSharedPreferences(".ads", Context.MODE_PRIVATE)

internal fun prefs(context: Context) = context.adsPreferences

internal fun log(msg: String) = logInfo(msg)

internal fun logMessage(msg: String) = logInfo(msg)

internal fun logWarning(msg: String) = logError(msg)

internal fun loge(msg: String) = logError(msg)

/**
 * Starts a new thread on every call, with no pool and no ordering between blocks.
 */
internal fun runInBackground(block: () -> Unit) {
    thread { block() }
}

/**
 * Always posts, even when called from the main thread, so the block runs on a later loop pass and
 * never inline.
 */
internal fun runOnMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal val SdkX.channel get() = getChannel()

/**
 * The current channel, and the first one, which later reports never replace.
 */
internal fun SdkX.channel(value: String, endPoint: EventEndPoint) {
    setUserProperty(endPoint, "channel", value)
    setUserProperty(endPoint, "first_channel", value)
}

/**
 * isEvent picks a one-off app_signature event that carries the signature under "value"; otherwise
 * the signature is set as a user property of that name.
 */
internal fun SdkX.trackApplicationSignature(endPoint: EventEndPoint, isEvent: Boolean, signature: String) {
    if (isEvent) trackEvent(endPoint, "app_signature", mapOf("value" to signature))
    else setUserProperty(endPoint, "app_signature", signature)
}

internal fun SdkX.deviceMemory(value: String, endPoint: EventEndPoint) =
    setUserProperty(endPoint, "device_memory", value)

internal fun SdkX.uniqueId(value: String, endPoint: EventEndPoint) =
    setUserProperty(endPoint, "unique_id", value)
