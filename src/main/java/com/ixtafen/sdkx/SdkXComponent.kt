/*
 * Declares the app-facing service contract that an injected implementation fulfils; callers reach
 * it through sdkX. Methods that take a continuation lambda let an implementation let the user go
 * on either at once or after showing its own UI. The defaults given here let the user go on
 * without any check.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * The SDK services besides ads. The anti-addiction checks default to letting the user through.
 */
interface SdkXComponent {
    /**
     * The default calls proceed at once, on the caller's thread.
     */
    fun checkGameTime(context: Context, proceed: () -> Unit) = proceed()
    fun checkNetworkAvailable(activity: Activity): Boolean
    /**
     * The default reports the exit as consumed immediately.
     */
    fun exit(activity: Activity, onExitConsumed: () -> Unit) = onExitConsumed()
    fun getChannel(): String
    fun getOnlineParam(key: String): String
    fun getUniqueId(): String
    fun hasAdCard(): Boolean
    fun isGameTime(): Boolean = true

    /**
     * Runs the actions in order and calls back once: with the first action and true when all
     * passed, or with the action that failed and false.
     */
    fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit)
    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any)
    fun showAdCard(eventParams: Map<String, Any>)
    fun showFeedback()
    fun showPrivatePolicy(activity: Activity)
    fun showRateDialog(activity: Activity, feedbackMessage: Boolean)
    /**
     * The default answers true for both flags without showing anything.
     */
    fun showRealNameAuthDialog(activity: Activity, callback: (Boolean, Boolean) -> Unit) = callback(true, true)
    /**
     * The default ignores mode and calls proceed at once.
     */
    fun showSchoolAgeDialog(activity: Activity, mode: Int, proceed: () -> Unit) = proceed()
    fun showTerms(activity: Activity)
    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?)
    fun verifyPurchase(purchase: Purchase)
}
