/*
 * Wraps Umeng setup and session calls. preInitUmeng turns SDK logging on only in debug builds and
 * pre-initializes with the app token and channel. initUmeng completes initialization as a phone
 * device. The other methods forward pause, resume and process-kill notices to MobclickAgent.
 */
package analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.App;

public class UmengTracker {

    public static void preInitUmeng(Context context, String token, String channel) {
        IxtafenLog.logSdkInfo("【友盟】预初始化成功");
        UMConfigure.setLogEnabled(App.isDebug());
        UMConfigure.preInit(context, token, channel);
    }

    /**
     * token is declared non-null while pushSecret may be null; both are passed to UMConfigure.init
     * unchanged.
     */
    public static void initUmeng(Context context, @NonNull String token, String channel, @Nullable String pushSecret) {
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
        UMConfigure.init(context, token, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
