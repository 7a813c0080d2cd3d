/*
 * Reports each activity's resume and pause to Umeng's MobclickAgent, so its session tracking
 * follows the activity lifecycle.
 */
package app.ads

import android.app.Activity
import com.ixtafen.ads.ActivityLifecycleCallbacksAdapter as ActivityLifecycleAdapter
import com.umeng.analytics.MobclickAgent

internal class ActivityAnalyticsListener : ActivityLifecycleAdapter() {
    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }
}
