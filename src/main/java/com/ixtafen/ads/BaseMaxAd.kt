package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

/**
 * Shared base for MAX ad wrappers: one pending result callback, retry bounds and a main-thread
 * handler.
 */
abstract class BaseMaxAd(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener
) {
    private var callback: ((AdResult) -> Unit)? = null

    /**
     * Backoff exponents: the first retry waits 2^2 = 4 s, and the wait stops growing at 2^7 = 128
     * s, before the error factor and jitter.
     */
    protected val retryStart = 2
    protected val retryCap = 7
    protected val handler = Handler(activity.mainLooper)
    private val isTest = isInvalidValue(adUnitId)

    abstract fun show(callback: (((AdResult) -> Unit))? = null)

    open fun isLoaded() = false

    /** Requests the Amazon bid that goes with the ad; only the banner has one. */
    open fun loadAmazonBid() {}

    /** Set when the next return to the foreground must not show a splash. */
    protected var isInitialized: Boolean
        get() = initialized
        set(value) { initialized = value }

    /**
     * The callback runs at most once and is then cleared. Later results are dropped.
     */
    fun notifyResult(result: AdResult) {
        callback?.invoke(result)
        callback = null
    }

    protected fun setCallback(callback: ((AdResult) -> Unit)?) {
        this.callback = callback
    }
}
