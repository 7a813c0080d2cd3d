/*
 * Serves as the static entry point of the policy library: it hands out builders for policy content
 * and dialogs, attaches and syncs the persisted policy state, and answers age and health tip
 * questions. Age checks read a birthday from a debug override or else from stored prefs, then ask
 * AgeChecker. The health tip window is Fridays or CalendarRule days from 20:00 to 20:59 in GMT+8.
 * isHealthTipAllowed checks that window now, and createHealthTipTimer posts a main thread callback
 * that tells registered listeners when it opens or closes.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.DebugSwitch
import policycontent.PolicyContentBuilder
import dialogs.NetworkErrorDialog as PolicyDialogBuilder
import healthtip.HealthTipListener
import m3.PolicyState as PolicyStateStore
import policyutil.AgeChecker
import policyutil.CalendarRule
import observer.ListenerSet as ListenerRegistry
import policyutil.PolicyStateHolder
import policyutil.PrefsStore
import policyutil.TimeSource
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 协议SDK对外接口
 */
object EwPolicySDK {
    private var version = 2

    enum class DisagreeState(val code: Int) {
        OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4)
    }

    enum class DisagreeAction(val code: Int) {
        Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4)
    }

    /**
     * Display names can repeat (codes 9 and 12 share one), so the code is what tells entries
     * apart, as EwPolicyWebView does when mapping an attribute value.
     */
    enum class PolicyAccount(val displayName: String, val code: Int) {
        MAINLAND_CHINA("示例软件工作室", 1),
        GP_FOCUS_APPS("Sample Studio", 2),
        GP_IXTAFEN("Northgate", 3),
        GP_CREATIVE_APPS("Bright Labs", 4),
        GP_PUZZLE_GAME_FOR_FREE("Quiet Tiles Studio", 5),
        GP_HAPPY_COLORING("Sunny Palette", 6),
        GP_COLOR_FIT("Tintmark", 7),
        GP_DRAW_APP("Sketchworks", 8),
        GP_Hydodo("Brimlow", 9),
        GP_COLOR_JOY("Pigmento", 10),
        GP_HUNDONG_SOULBOX("Mellow Crate", 11),
        GP_HAPPY_DRAW("Brimlow", 12)
    }

    enum class AuthMode(val code: Int) {
        //实名认证
        RealAuth(4),

        //查库认证
        DatabaseCompareAuth(3),

        //服务器自动放行
        ServiceAutoPassAuth(2),

        //本地验证
        LocalIDCardNoAuth(1),

        //已跳过
        SkippedAuth(0),

        //未认证
        UnAuth(-1)
    }

    private var initialized = false
    private var listeners = ListenerRegistry<HealthTipListener>()
    private var tipScheduled = false

    /**
     * 隐私协议配置建造者
     */
    @JvmStatic
    fun createPolicyContentBuilder(ctx: Context): PolicyContentBuilder {
        return PolicyContentBuilder(ctx)
    }

    /**
     * 获取隐私协议弹框构造器
     */
    @JvmStatic
    fun newPrivatePolicyDialogBuilder(ctx: FragmentActivity): PrivatePolicyDialog.Builder {
        return PrivatePolicyDialog.Builder(ctx)
    }

    @JvmStatic
    fun newPrivatePolicyDialogBuilder(ctx: Context): PrivatePolicyDialog.Builder {
        return PrivatePolicyDialog.Builder(ctx)
    }

    /**
     * 获取实名认证弹框构造器
     */
    @JvmStatic
    fun newRealNameAuthBuilder(ctx: Context): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(ctx)
    }

    @JvmStatic
    fun getCurrentTime(): Long = TimeSource.currentTimeMillis()

    @JvmStatic
    fun initialize(ctx: Context): Boolean {
        if (!initialized) {
            PolicyStateHolder.getStateSync().setStore(PolicyStateStore(ctx, "policy_state"))
        }
        // Sync runs on every call, even when the store was already set. True once the user agreed.
        return PolicyStateHolder.getStateSync().sync(1L)
    }

    fun getVersion(): Int = version

    @JvmStatic
    fun isHealthTipAllowed(ctx: Context): Boolean {
        // A debug birthday takes priority; without one, 0L is used when no birthday was saved, and
        // AgeChecker decides what that means.
        val userBirthday = DebugSwitch.getDebugBirthday()
            ?: PrefsStore.getLong(ctx, "user_birthday", 0L)
        val isMinor = AgeChecker.isMinor(userBirthday)
        if (!isMinor) {
            return true
        }
        //仅周五及特定日期的晚上8-9点允许健康提示，其他时间一律不允许健康提示
        val calendar = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+8"), Locale.CHINA
        )
        calendar.time = Date(getCurrentTime())
        // Example: a Friday at 20:30 GMT+8 passes both checks and returns true, a Friday at 21:05
        // fails the hour check, and a Tuesday at 20:30 passes only if CalendarRule allows that
        // date.
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY && !CalendarRule.isAllowedDay(calendar)) return false
        if (calendar[Calendar.HOUR_OF_DAY] != 20) return false
        return true
    }

    /**
     * 获取当前认证的模式
     */
    @JvmStatic
    fun getAuthMode(ctx: Context): AuthMode {
        if (!initialized) {
            //从sp中本地拉取认证状态
            val authState = PrefsStore.getInt(
                ctx, "auth_state", AuthMode.UnAuth.code
            )
            // Codes are distinct, so at most one entry matches; return@forEach only moves on to
            // the next entry. If the stored int matches none, the holder keeps whatever mode it
            // already had.
            AuthMode.values().forEach {
                if (it.code == authState) {
                    PolicyStateHolder.setAuthMode(it)
                    return@forEach
                }
            }
        }
        return PolicyStateHolder.getAuthMode()
    }

    @JvmStatic
    fun isMinor(ctx: Context): Boolean {
        val userBirthday = DebugSwitch.getDebugBirthday()
            ?: PrefsStore.getLong(ctx, "user_birthday", 0L)
        return AgeChecker.isMinor(userBirthday)
    }

    fun createHealthTipTimer(ctx: Context) {
        // Stops a second callback from being posted while one is pending; each callback clears the
        // flag when it fires.
        if (tipScheduled) {
            return
        }
        if (!isMinor(ctx)) {
            return
        }
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getCurrentTime())
        val tt = calendar[Calendar.HOUR_OF_DAY]
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.FRIDAY && !CalendarRule.isAllowedDay(calendar)) return
        // At 21:00 or later today's window has passed, so nothing is scheduled.
        if (tt < 21) {
            tipScheduled = true
            // Inside the window the callback closes it at the next full hour: at 20:40 the time
            // modulo one hour is 40 minutes, so the delay is 20 minutes. GMT+8 is a whole-hour
            // offset, so epoch hour boundaries match local ones.
            if (tt == 20) {
                Handler(Looper.getMainLooper()).postDelayed({
                    listeners.notifyListeners { setHealthTipEnabled(false) }
                    tipScheduled = false
                }, (1 * 60 * 60 * 1000L) - (getCurrentTime() % (1 * 60 * 60 * 1000)))
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    listeners.notifyListeners { setHealthTipEnabled(true) }
                    tipScheduled = false
                }, ((20 - tt) * 60 * 60 * 1000L) - (getCurrentTime() % (1 * 60 * 60 * 1000)))
            }
        }
    }

    /**
     * 获取隐私协议弹框构造器
     */
    @JvmStatic
    fun newPolicyDialogBuilder(context: Context): PolicyDialogBuilder.Builder {
        return PolicyDialogBuilder.Builder(context)
    }
}
