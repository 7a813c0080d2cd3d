/*
 * Forwards each activity resume and pause to Adjust, so Adjust sees foreground and background
 * transitions.
 */
package com.ixtafen.ads

import android.app.Activity
import com.adjust.sdk.Adjust

internal class AdjustLifecycleEventObserver : ActivityLifecycleCallbacksAdapter() {

    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }
}
