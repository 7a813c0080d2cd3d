/*
 * Passes every activity's pause and resume to MobclickAgent, the Umeng analytics session hooks.
 */
package com.ixtafen.ads

import android.app.Activity
import com.umeng.analytics.MobclickAgent

class UMLifecycleEventObserver : ActivityLifecycleCallbacksAdapter() {


    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }
}
