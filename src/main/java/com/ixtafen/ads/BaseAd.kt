/*
 * Shared state for one ad format: a single pending show callback, retry counters, and a handler on
 * the main looper for delayed reloads. Subclasses store the callback in show, and sendResult
 * delivers it once and then clears it.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class BaseAd(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener) {
    protected var oneshotCallback: ((AdResult) -> Unit)? = null
    protected var initRetryCount = 2
    protected var maxRetryCount = 7
    protected val handler = Handler(activity.mainLooper)
    protected val isDummy = isNotValid(adUnitId)

    fun sendResult(result: AdResult) {
        oneshotCallback?.invoke(result)
        oneshotCallback = null
    }

    abstract fun isLoaded(): Boolean
    abstract fun show(callback: ((AdResult) -> Unit)? = null)
    abstract fun loadAd()
}
