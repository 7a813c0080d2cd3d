/*
 * A process-wide ConcurrentHashMap in the companion object maps keys to slots. register creates a
 * slot and stores it under the key, find returns it or null, and unregister drops it. Each slot
 * keeps its scene info and listener for life, while the container can change through
 * attachContainer.
 */
package g2

import android.view.ViewGroup
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import listener.AdListener2
import java.util.concurrent.ConcurrentHashMap

/**
 * The scene an ad is being shown for, under a key (an ad type, or a type and a screen), with the
 * caller's own listener and the view the ad is shown in.
 */
class SceneSlot private constructor(val sceneInfo: SceneInfo, val listener: AdListener2<AdInfo>?) {
    var container: ViewGroup? = null
        private set

    /**
     * Passing null clears the container. The slot stays registered under its key.
     */
    fun attachContainer(container: ViewGroup?) {
        this.container = container
    }

    companion object {
        private val slots = ConcurrentHashMap<String, SceneSlot>()

        /**
         * Returns null for a key that was never registered or has been unregistered.
         */
        fun find(key: String): SceneSlot? = slots[key]

        /** Replaces any slot under the key. */
        fun register(key: String, sceneInfo: SceneInfo, listener: AdListener2<AdInfo>?): SceneSlot =
            SceneSlot(sceneInfo, listener).also { slots[key] = it }

        fun unregister(key: String) {
            slots.remove(key)
        }
    }
}
