/*
 * Base ad adapter that funnels ad events through one inner listener and tracks load requests per
 * ad type. Events reported to InnerOnAdListener go first to the listener of the scene slot that a
 * show call registered in SceneSlot, then to every listener added with addListener. setup records
 * a pending type and its callback and arms a main-thread timeout message. Either the load result,
 * through finishLoad, or the timeout then calls the callback and clears both. Failed loads, show
 * failures, closes and timeouts pass through reloadIfNeeded, which can schedule a fresh setup for
 * interstitial and video types.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import listener.AdListener2
import listener.AdLoadCallback
import app.ad.AdAdapter
import app.ad.AdDelegate
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.anno.AdType
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.log.IxtafenLog
import lifecycle.ActivityHolder
import g2.ReloadScheduler
import g2.SceneSlot
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Slot keys take two forms: interstitial and video slots use the bare type, while splash and
 * banner slots use joinKey with the resumed activity's scene, such as "splash_main".
 */
abstract class BaseAdAdapter : AdAdapter<AdInfo>, AdDelegate {
    private val listener = InnerOnAdListener()
    private val syncLock: SyncLock = SyncLock()

    /**
     * Global listeners receive each event after the scene slot's listener. The copy-on-write list
     * lets add and remove run while a dispatch iterates.
     */
    private val listeners = CopyOnWriteArrayList<AdListener2<AdInfo>>()
    /**
     * Types with a load in flight and an armed timeout. While a type is here, further setup calls
     * for it answer false at once.
     */
    private val pendingTypes: MutableList<String> = ArrayList()
    /**
     * Holds at most one load callback per type. A setup call for a type that is not pending
     * replaces the stored callback, or drops it when given null.
     */
    private val callbacks: MutableMap<String, AdLoadCallback> = LinkedHashMap()

    /**
     * ready is set by init and started by onAdLoadStart. reloadIfNeeded requires both, and neither
     * is reset here.
     */
    private var ready: AtomicBoolean = AtomicBoolean(false)
    private var started: AtomicBoolean = AtomicBoolean(false)
    /**
     * Bound to the main looper, so the load timeout in MessageCallback runs on the main thread.
     */
    private val handler : Handler = Handler(Looper.getMainLooper(),MessageCallback())

    private inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                // Timeout for a pending load; obj is the mapped type string set in setup. The
                // callback gets false and is removed, and a reload may be scheduled, just as
                // finishLoad does for a failed load.
                1001 -> {
                    val adType = msg.obj as String
                    // With a configured timeout of 5, the log line ends in "5s".
                    IxtafenLog.logAdInfo((StringBuilder()).append("加载广告超时:")
                        .append(IxtafenAd.getConfig().timeout).append("s").toString())
                    pendingTypes.remove(adType)
                    val callback = callbacks[adType]
                    callback?.onResult(false)
                    callbacks.remove(adType)
                    reloadIfNeeded(adType)
                }
            }
            return true
        }

    }
    private fun dispatchToListeners(info: AdInfo, function: (AdListener2<AdInfo>) -> Unit) {
        // A slot under the bare type (interstitial, video) is tried first. Otherwise the slot
        // keyed by type plus the resumed activity's scene is used, as for splash and banner.
        val slot = SceneSlot.find(info.type) ?: ActivityHolder.resumedActivity()?.let { SceneSlot.find(joinKey(info.type, ActivityHolder.sceneKeyOf(it))) }
        // Overwritten on each event, so when no slot is found the info's sceneInfo becomes null.
        info.sceneInfo = slot?.sceneInfo
        slot?.listener?.let(function)

        // Iterating a separate snapshot keeps this round fixed even if a listener adds or removes
        // listeners from inside its callback.
        val listenersCopy: MutableList<AdListener2<AdInfo>> = ArrayList()
        listenersCopy.addAll(listeners)
        for (listener2: AdListener2<AdInfo> in listenersCopy) {
            function(listener2)
        }
    }


    // Returns the literal constant so the timeout message token can be matched by identity in removeMessages.
    private fun getMappedAdType(adType: String): String {
        // Types outside this list pass through unchanged, so their timeout is only removed when
        // the same String instance is passed again.
        return when (adType) {
            "banner" -> "banner"
            "native" -> "native"
            "splash" -> "splash"
            "video" -> "video"
            "interstitial_video" -> "interstitial_video"
            "interstitial" -> "interstitial"
            else -> adType
        }
    }

    /**
     * A null scene key is written out as text, so "banner" with no scene gives "banner_null".
     */
    private fun joinKey(type: String, sceneKey: String?): String = "${type}_${sceneKey}"

    private fun reloadIfNeeded(@AdType adType: String) {
        val adConfig = createConfig().getAdConfig(adType)
        // Reloads only once a config exists for the type, the adapter is initialized and a load has
        // started; banner, native and splash are never rescheduled here.
        if (adConfig != null && ready.get() && started.get()) {
            when (adType) {
                "interstitial", "video", "interstitial_video" -> {
                    // The scheduled block re-runs setup with no callback. It does nothing if no
                    // activity is current when it runs.
                    ReloadScheduler.schedule(adType) {
                        ActivityHolder.currentActivity()?.let { setup(it, adType, null) }
                    }
                }
            }
        }
    }

    /**
     * Single receiver of ad events for this adapter, handed out by getListener. Each event is
     * dispatched before any slot cleanup or load bookkeeping.
     */
    protected inner class InnerOnAdListener : AdListener2<AdInfo> {
        private var loadStates: MutableMap<String, Boolean> = LinkedHashMap<String, Boolean>()
        fun isAdTypeAvailable(@AdType adType: String): Boolean {
            return true
        }

        override fun onAdLoadStart(adInfo: AdInfo) {
            // Marks that a load has begun, which reloadIfNeeded needs before it will reschedule
            // anything.
            started.set(true)
            dispatchToListeners(adInfo) { it.onAdLoadStart(adInfo) }
        }


        override fun onAdLoad(adInfo: AdInfo) {
            dispatchToListeners(adInfo) { it.onAdLoad(adInfo) }
            recordLoadState(adInfo.type, true)
            // Ends the pending request with success, which cancels any scheduled reload for the
            // type.
            finishLoad(true, adInfo)
        }

        override fun onAdLoadFail(adInfo: AdInfo, reason: String?) {
            // Dispatch comes before unregistering, so the slot's listener still sees the failure.
            dispatchToListeners(adInfo) { it.onAdLoadFail(adInfo, reason) }
            // Splash slots are keyed per activity scene, so the key is rebuilt from the activity
            // resumed now. Other types remove the slot stored under the bare type.
            if (adInfo.type == "splash") {
                val prefix: String = adInfo.type
                val activity = ActivityHolder.resumedActivity()
                if (activity != null) {
                    val scene = ActivityHolder.sceneKeyOf(activity)
                    scene?.let { SceneSlot.unregister(joinKey(prefix, it)) }
                }
            } else {
                SceneSlot.unregister(adInfo.type)
            }
            // Ends the pending request with false, which may schedule a reload.
            finishLoad(false, adInfo)
        }

        override fun onAdShow(adInfo: AdInfo) {
            dispatchToListeners(adInfo) { it.onAdShow(adInfo) }
        }

        override fun onAdShowFail(adInfo: AdInfo, reason: String?) {
            // A show failure leaves the pending request and its timeout alone. It only clears the
            // slot, marks the type unloaded and may schedule a reload.
            dispatchToListeners(adInfo) { it.onAdShowFail(adInfo, reason) }
            if (adInfo.type == "splash") {
                val prefix: String = adInfo.type
                val activity = ActivityHolder.resumedActivity()
                if (activity != null) {
                    val scene = ActivityHolder.sceneKeyOf(activity)
                    scene?.let { SceneSlot.unregister(joinKey(prefix, it)) }
                }
            } else {
                SceneSlot.unregister(adInfo.type)
            }
            recordLoadState(adInfo.type, false)
            reloadIfNeeded(adInfo.type)
        }

        override fun onAdClick(adInfo: AdInfo) {
            dispatchToListeners(adInfo) { it.onAdClick(adInfo) }
        }

        override fun onAdClose(adInfo: AdInfo, flag: Boolean) {
            // After a close the slot is released, and interstitial or video types may be reloaded
            // for the next show.
            dispatchToListeners(adInfo) { it.onAdClose(adInfo, flag) }
            if (adInfo.type == "splash") {
                val prefix: String = adInfo.type
                val activity = ActivityHolder.resumedActivity()
                if (activity != null) {
                    val scene = ActivityHolder.sceneKeyOf(activity)
                    scene?.let { SceneSlot.unregister(joinKey(prefix, it)) }
                }
            } else {
                SceneSlot.unregister(adInfo.type)
            }
            recordLoadState(adInfo.type, false)
            reloadIfNeeded(adInfo.type)
        }

        override fun onAdReward(adInfo: AdInfo) {
            dispatchToListeners(adInfo) { it.onAdReward(adInfo) }
        }

        override fun onAdRevenuePaid(adInfo: AdInfo) {
            dispatchToListeners(adInfo) { it.onAdRevenuePaid(adInfo) }
        }

        private fun recordLoadState(@AdType adType: String, loaded: Boolean) {
            loadStates[adType] = loaded
        }

        private fun finishLoad(success: Boolean, info: AdInfo) {
            // Cancels the timeout armed by setup. The mapped string is the same instance that
            // setup used as the message obj.
            handler.removeMessages(1001, getMappedAdType(info.type))
            pendingTypes.remove(info.type)
            // The callback runs once and is removed together with the timeout, so no later result
            // or timeout can call it again.
            val callback = callbacks[info.type]
            callback?.onResult(success)
            callbacks.remove(info.type)
            // A success cancels any reload queued by an earlier failure. A failure queues one when
            // reloadIfNeeded allows it.
            if (success) {
                info.type.let{ ReloadScheduler.cancel(it) }
            } else {
                reloadIfNeeded(info.type)
            }
        }
    }

    /**
     * Gives implementations the shared inner listener to report ad events into.
     */
    protected fun getListener(): InnerOnAdListener = listener

    protected inner class SyncLock

    override fun init(app: Application) {
        // Only marks the adapter ready; the Application is not used here.
        ready.set(true)
    }

    override fun isInitialized(): Boolean {
        return ready.get()
    }

    override fun showNative2(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean {
        return showInLayout(context, viewGroup, sceneInfo)
    }

    /**
     * Maps each ad type to its own readiness check. Unknown types answer false.
     */
    open fun canShowAdType(context: Context, @AdType adType: String): Boolean {
        return when (adType) {
            "video" -> {
                isRewardReady(context)
            }
            "interstitial" -> {
                isLoadingNow(context)
            }
            "splash" -> {
                isPrepared(context)
            }
            "banner" -> {
                isReady(context)
            }
            "interstitial_video" -> {
                isInitializedFor(context)
            }
            else -> false
        }
    }

    override fun canShow(context: Context): Boolean {
        return isReady(context)
    }

    override fun isPrepared2(context: Context): Boolean {
        return isPrepared(context)
    }

    override fun removeListener(listener: AdListener2<AdInfo>) {
        listeners.remove(listener)
    }

    override fun addListener(listener: AdListener2<AdInfo>) {
        listeners.add(listener)
    }

    override fun isAvailable(context: Context): Boolean {
        // Readiness for interstitial_video. A false answer may schedule a reload, so polling this
        // can start loads.
        val supported: Boolean = isInitializedFor(context) && listener.isAdTypeAvailable("interstitial_video")
        if (!supported) reloadIfNeeded("interstitial_video")
        return supported
    }

    override fun isSupported(context: Context): Boolean {
        // Same pattern as isAvailable, for interstitial.
        val supported: Boolean = isLoadingNow(context) && listener.isAdTypeAvailable("interstitial")
        if (!supported) reloadIfNeeded("interstitial")
        return supported
    }

    override fun isLoading(context: Context): Boolean {
        // Same pattern as isAvailable, for video.
        val supported: Boolean = isRewardReady(context) && listener.isAdTypeAvailable("video")
        if (!supported) reloadIfNeeded("video")
        return supported
    }

    override fun showAdWithListener(context: Context, sceneInfo: SceneInfo, listener: AdListener2<AdInfo>): Boolean {
        // The slot is registered before the show, so events raised during showScene reach this
        // listener. It is removed only when showScene reports failure.
        SceneSlot.register("interstitial", sceneInfo, listener)
        return if (isSupported(context)) {
            val shown: Boolean = showScene(context, sceneInfo)
            if (!shown) SceneSlot.unregister("interstitial")
            shown
        } else {
            false
        }
    }


    override fun load(context: Context, sceneInfo: SceneInfo) {
        preload(context, sceneInfo)
    }

    override fun showInView(
        context: Context,
        viewGroup: ViewGroup,
        sceneInfo: SceneInfo,
        listener: AdListener2<AdInfo>
    ): Boolean {
        val activity = ActivityHolder.resumedActivity()
        return if (activity != null && isPrepared2(context)) {
            // Splash slots are per activity scene, so splashes in different screens do not
            // overwrite each other.
            val key = joinKey("splash", ActivityHolder.sceneKeyOf(activity))
            val slot = SceneSlot.register(key, sceneInfo, listener)
            // The container is attached to the slot before showOverlay runs.
            slot.attachContainer(viewGroup)
            val shown: Boolean = showOverlay(context, viewGroup, sceneInfo)
            if (!shown) SceneSlot.unregister(key)
            shown
        } else false
    }

    override fun showBanner(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        val activity = ActivityHolder.resumedActivity()
        return if (activity != null && canShow(context)) {
            val bannerKey = joinKey("banner", ActivityHolder.sceneKeyOf(activity))

            // With a null slot listener, banner events reach only the global listeners.
            SceneSlot.register(bannerKey, sceneInfo, null).attachContainer(group)
            showBannerView(context, group, sceneInfo)
        } else false
    }


    override fun showAdWithCallback(context: Context, sceneInfo: SceneInfo, listener: AdListener2<AdInfo>): Boolean {
        // Readiness is checked before registering, so a video that is not ready leaves no slot
        // behind.
        return if (isLoading(context)) {
            SceneSlot.register("video", sceneInfo, listener)
            val shown: Boolean = canShowScene(context, sceneInfo)
            if (!shown) SceneSlot.unregister("video")
            shown
        } else false
    }

    /**
     * Passes the container of the resumed activity's banner slot to attachView, then drops the
     * slot. With no slot, attachView is skipped but the unregister still runs.
     */
    override fun recordScene(context: Context, sceneInfo: SceneInfo) {
        val activity = ActivityHolder.resumedActivity()
        if (activity != null) {
            val bannerKey = joinKey("banner", ActivityHolder.sceneKeyOf(activity))
            val slot = SceneSlot.find(bannerKey)
            if (slot != null) attachView(context, slot.container)
            SceneSlot.unregister(bannerKey)

        }
    }

    override fun setup(context: Context, adType: String, callback: AdLoadCallback?) {
        // An earlier timeout for this type is cancelled before a new load can start its own; a
        // load still pending keeps its timeout.
        if (!pendingTypes.contains(adType)) handler.removeMessages(1001, getMappedAdType(adType))
        // When either the per-type check or the inner listener reports the type available, the
        // callback gets true at once and no timeout is armed.
        if (!canShowAdType(context, adType) && !listener.isAdTypeAvailable(adType)) {
            // A second request for a pending type gets false immediately, and the first caller's
            // callback stays stored.
            if (!pendingTypes.contains(adType)) {
                if (callback != null) {
                    callbacks[adType] = callback
                } else {
                    callbacks.remove(adType)
                }
                // If isTypeAllowed refuses, the caller gets false and no timeout is armed.
                if (isTypeAllowed(context, adType)) {
                    pendingTypes.add(adType)
                    // Load timeout, handled by MessageCallback
                    val message = Message()
                    message.what = 1001
                    message.target = handler
                    message.obj = getMappedAdType(adType)
                    // The delay is the configured timeout in seconds, so a timeout of 5 becomes
                    // 5000 ms.
                    handler.sendMessageDelayed(message, IxtafenAd.getConfig().timeout * 1000L)
                } else {
                    callback?.onResult(false)
                }
            } else {
                callback?.onResult(false)
            }
        } else {
            callback?.onResult(true)
        }
    }

    companion object
}
