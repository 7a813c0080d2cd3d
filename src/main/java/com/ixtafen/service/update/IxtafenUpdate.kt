/*
 * Shows a startup popup described by the remote start_popup parameter. init sets up the service
 * config once and fetches that parameter, and parseConfig turns its JSON into a ConfigInfo cached
 * in memory. checkAndShow either uses that cache or fetches and parses the parameter before
 * deciding. showWithPolicy decides from day counters stored per popup id in the ixtafen_update
 * preference store, and showDialog launches UpdateActivity with the config on the UI thread.
 */
package com.ixtafen.service.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.DebugLog as ServiceLog
import com.ixtafen.service.core.YFDataAgentHelper
import com.ixtafen.service.core.info.ValueInfo
import com.ixtafen.service.core.localizedText
import com.ixtafen.service.update.info.ConfigInfo
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import sdk.SdkCore
import storage.PreferenceStore

object IxtafenUpdate {
    private const val TAG = "IxtafenUpdateDialog"

    /**
     * A popup without a remove button is shown on every call, and only its show day is recorded
     * under a key that nothing in this object reads.
     */
    private fun showWithPolicy(activity: Activity, configInfo: ConfigInfo) {
        if(!configInfo.hidable) {
            this.shared.putInt("esu_days_" + configInfo.id, SdkCore.getDayCounter().getDay())
            this.showDialog(activity, configInfo)
            return
        }

        val id = configInfo.id
        // A negative last day means the user refused the popup
        val lastDay = this.shared.getInt("esu_days_last_$id", 0)
        // Hidable popups are re-shown on a schedule: policies hold day offsets from the first
        // show, and the popup appears again each time a larger offset is reached.
        if (lastDay >= 0) {
            val firstDay = this.shared.getInt("esu_days_base_$id", 0)
            // The +1 keeps the stored base day nonzero while the counter is non-negative, so a
            // base of 0 can mean never shown.
            val nowDay = SdkCore.getDayCounter().getDay() + 1
            // Days elapsed since the first show, or 0 on the first show.
            val nowDay1 = if (firstDay == 0) 0 else nowDay - firstDay
            // Pick the latest policy day already reached since the first show
            var nowShowDay = lastDay
            // Policies are sorted ascending in parseConfig, so the loop ends on the largest offset
            // reached. Example: policies [0, 3, 7], base 10, last 3 and day counter 16 give nowDay
            // 17 and elapsed 7, so nowShowDay becomes 7 > 3, the popup shows and 7 is stored; the
            // next day, elapsed 8 still yields 7, so the popup stays hidden.
            configInfo.policies.forEach {
                if(nowDay1 >= it) {
                    nowShowDay = it
                }
            }

            // The first show always happens; after that, only a newly reached offset triggers
            // another.
            if(firstDay == 0 || nowShowDay > lastDay) {
                this.showDialog(activity, configInfo)
                if(firstDay == 0) {
                    this.shared.putInt("esu_days_base_$id", nowDay)
                }
                this.shared.putInt("esu_days_last_$id", nowShowDay)
                IxtafenLog.logLibInfo(TAG,"显示弹窗id=" + id + ",firstDay=" + firstDay + ",nowShowDay=" + nowShowDay + ",nowDay=" + nowDay)
                return
            } else {
                IxtafenLog.logLibInfo(TAG,"上次已显示过该弹窗，还未到下次可以显示的时间:id=" + id + ",firstDay=" + firstDay + ",lastShowDay=" + lastDay + ",nowDay=" + nowDay)
                return
            }
        }

        // This is reached only when the stored last day is negative.
        IxtafenLog.logLibInfo(TAG,"上次已拒绝该弹窗再次显示:id=$id")
    }

    @JvmStatic
    fun checkAndShow(activity: Activity) {
        // The cache comes from init's fetch or an earlier call; without it, the parameter is
        // fetched and parsed, and the popup is decided in the callback.
        var configInfo: ConfigInfo? = this.cachedConfig

        if (configInfo != null) {
            this.showWithPolicy(activity, configInfo)
            return
        }

        IxtafenServiceConfig.getParam("start_popup", object : IxtafenServiceConfig.ParamCallback
        {
            override fun onResult(param: ValueInfo?) {
                if (param != null) {
                    val string = param.string
                    if (string != null && string.isNotEmpty()) {
                        parseConfig(string)
                        // Reading the cache back is how success is detected, because parseConfig
                        // stores a config only after every required field has parsed.
                        val local = cachedConfig
                        if(local != null) showWithPolicy(activity, local)
                    }
                }
            }
        })
    }

    @JvmStatic
    fun cleanAllCache() {
        IxtafenServiceConfig.cleanCache()
        // Clearing the store also drops the base days and refusal markers, so every popup is
        // treated as never shown.
        this.shared.clear()
        this.cachedConfig = null
        ServiceLog.log("IxtafenUpdateDialog", "清除缓存成功")
    }

    /**
     * Builds the whole ConfigInfo before storing it, so any exception, such as a missing id, a
     * redirect_button without url or a non-integer policy, is only logged and leaves the previous
     * cache in place.
     */
    private fun parseConfig(config: String) {
        try {
            val configInfo = ConfigInfo()
            val root = JSONObject(config)
            val titleJson = root.optJSONObject("title")
            val contentJson = root.optJSONObject("content")

            var hasToast = false
            if(root.optJSONObject("remove_button") != null) {
                val toast = root.optJSONObject("remove_button").optJSONObject("title")
                if(toast != null){
                    configInfo.removeButton = toast.localizedText() ?: ""
                }
                // Only a remove_button makes the popup hidable and so subject to the day schedule,
                // even when the button has no title.
                hasToast = true
            }
            if(root.optJSONObject("close_button") != null) {
                val toast = root.optJSONObject("close_button").optJSONObject("title")
                if(toast != null){
                    configInfo.closeButton = toast.localizedText() ?: ""
                }
            }
            if(root.optJSONObject("redirect_button") != null) {
                val toast = root.optJSONObject("redirect_button").optJSONObject("title")
                if(toast != null){
                    configInfo.redirectButton = toast.localizedText() ?: ""
                }
                configInfo.url = root.optJSONObject("redirect_button").getString("url")
            }

            configInfo.hidable = hasToast

            if (titleJson != null) {
                configInfo.title = titleJson.localizedText() ?: ""
            }
            if (contentJson != null) {
                configInfo.content = contentJson.localizedText() ?: ""
            }

            val policiesArray = root.optJSONArray("policies")
            if(policiesArray != null && policiesArray.length() > 0) {
                // Policies from the JSON replace the ConfigInfo defaults only when the array is
                // non-empty.
                configInfo.policies.clear()
                val k = policiesArray.length()
                if (k > 0) {
                    var i = 0
                    do {
                        val i1 = i + 1
                        configInfo.policies.add(policiesArray.getInt(i))
                        if (i1 >= k) break
                        i = i1
                    } while (true)
                }
                val policies = configInfo.policies
                if (policies.size > 1) {
                    if (policies.size > 1) java.util.Collections.sort(
                        policies,
                        IntComparator()
                    )
                }

            }

            // The id keys every stored day counter; it is read last, so a config without one is
            // never cached.
            configInfo.id = root.getString("id")
            this.cachedConfig = configInfo
        } catch (ex: Exception) {
            IxtafenLog.logLibError("IxtafenUpdateDialog", "解析Json出错", ex)
        }
    }

    @JvmStatic
    fun destroy() {
        // This only reports an event; the cached config and stored days are kept.
        events.EventReporter.report(events.ReportEvent("IxtafenUpdate", "destroy"))
    }

    private class IntComparator : Comparator<Int> {
        override fun compare(o1: Int, o2: Int): Int {
            return o1.compareTo(o2)
        }
    }

    private fun showDialog(activity: Activity, configInfo: ConfigInfo) {
        // A finishing or destroyed activity gets no popup and the show is dropped, not deferred,
        // while showWithPolicy still records its day values after this returns.
        if (activity.isFinishing || activity.isDestroyed) {
            IxtafenLog.logLibInfo(
                "IxtafenUpdateDialog",
                "activity已被finish，放弃展示弹窗"
            )
            return
        }

        // runOnUiThread runs the start at once when already on the UI thread and posts it
        // otherwise, so callers on any thread are handled.
        activity.runOnUiThread(Runnable {
            this@IxtafenUpdate.startUpdateActivity(
                activity,
                configInfo
            )
        })
    }

    private fun startUpdateActivity(activity: Activity, configInfo: ConfigInfo) {
        val intent = Intent(activity, UpdateActivity::class.java)
        intent.putExtra("config", configInfo)
        activity.startActivity(intent)
    }

    private var cachedConfig: ConfigInfo? = null
    /**
     * The store is created on first use from SdkCore's context.
     */
    private val shared: PreferenceStore by lazy {
        PreferenceStore.getInstance(SdkCore.getContext(), "ixtafen_update")
    }

    /**
     * Gives other classes in the module the same store that holds the day counters.
     */
    internal fun getShared(): PreferenceStore = shared

    @JvmStatic
    fun init(context: Context) {
        // getAndSet makes the setup run once even with concurrent calls; a missing app id or
        // channel is only logged and setup continues.
        if (!IxtafenUpdate.initialized.getAndSet(true)) {
            val ixtafenAppId = SdkCore.getAppId()
            val channel = SdkCore.getChannel()
            if (ixtafenAppId.isNullOrEmpty() || channel.isNullOrEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！")
            }

            SdkCore.getConfig().pluginConfig.setUpdateEnabled(true)
            IxtafenServiceConfig.init(context)
        }

        // The fetch runs on every init call and refreshes cachedConfig for later checkAndShow
        // calls; nothing is shown from here.
        IxtafenServiceConfig.getParam("start_popup", object : IxtafenServiceConfig.ParamCallback {
            override fun onResult(param: ValueInfo?) {
                if (param != null) {
                    val string = param.string
                    if (string != null && string.isNotEmpty()) {
                        parseConfig(string)
                    }
                }
            }
        })
    }

    @JvmStatic
    fun initYFDataAgent() {
        YFDataAgentHelper.init()
    }

    private val initialized: AtomicBoolean = AtomicBoolean(false)
}
