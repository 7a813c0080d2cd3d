/*
 * Wraps the Application in one static App, so any code can reach a context, the current activity
 * and the SDK settings without passing them along. init must run first: until then getInstance,
 * getApp and getContext return null, and the holders keep only their defaults. Config, Settings,
 * InstallInfo, Stats and Component are created once with the class. Settings, Config and
 * getPluginConfig all hand out the same PluginConfig. Stats is the only holder that touches
 * storage during init, where it fixes the first-start day.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.ixtafen.lib.core.config.SdkLocalConfig;

import lifecycle.ActivityHolder;

/**
 * Holds the application context and the SDK's settings. init(Application) must run first; it also
 * registers ActivityHolder for the activity lifecycle callbacks.
 */
public class App extends ContextWrapper {
    private static final String STORE = "ixtafen_app";
    private static App instance;
    private static boolean debug;
    private static final Config config = new Config();
    private static final Settings settings = new Settings();
    private static final InstallInfo installInfo = new InstallInfo();
    private static final Stats stats = new Stats();
    public static final Component component = new Component();
    private static SdkLocalConfig sdkLocalConfig;

    private App(Application base) {
        super(base);
    }

    public static synchronized void init(Application application) {
        // A second init with the same Application returns early, so the lifecycle callbacks are
        // not registered twice and the first day is not read again. A different Application
        // replaces the instance.
        if (instance != null && instance.getBaseContext() == application) return;
        instance = new App(application);
        application.registerActivityLifecycleCallbacks(ActivityHolder.CALLBACKS);
        stats.start(application);
    }

    public static App getInstance() {
        return instance;
    }

    public static Application getApp() {
        // The base context is always the Application passed to init, so the cast holds.
        return instance == null ? null : (Application) instance.getBaseContext();
    }

    public static Context getContext() {
        return getApp();
    }

    public static Activity currentContext() {
        return ActivityHolder.getCurrentActivity();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /** Read from where SdkX's launch flow records the accepted policy. */
    public static boolean isPrivacyAgreed() {
        // Also false before init and when the flag was never written.
        return instance != null && instance.getSharedPreferences(".ads", Context.MODE_PRIVATE)
                .getBoolean("isAcceptPolicy", false);
    }

    /** The launch flow always asks for the privacy policy. */
    public static boolean isPrivacyRequired() {
        return true;
    }

    public static String getIxtafenAppId() {
        return settings.ixtafenAppId;
    }

    public static String getChannel() {
        return settings.channel;
    }

    /** The app id that the rate dialog reports under; "" until the ad card sets one. */
    public static String getRateConfig() {
        // Maps a null id to "", so callers never get null; the id is set through Settings.
        return settings.ixtafenAppId == null ? "" : settings.ixtafenAppId;
    }

    public static String getExtraInfo() {
        // E.g. channel "store" with debug off gives "channel=store,debug=false"; an unset channel
        // prints "null".
        return "channel=" + settings.channel + ",debug=" + debug;
    }

    public static Config getConfig() {
        return config;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static InstallInfo getInstallInfo() {
        return installInfo;
    }

    public static Stats getStats() {
        return stats;
    }

    /** The SDK's local settings (console log switches ...), read from the SDK's store on first use. */
    public static synchronized SdkLocalConfig getSdkLocalConfig() {
        // Created once under the class lock, so concurrent first calls share one instance.
        if (sdkLocalConfig == null) {
            sdkLocalConfig = new SdkLocalConfig();
        }
        return sdkLocalConfig;
    }

    public PluginConfig getPluginConfig() {
        return config.pluginConfig;
    }

    public static class Config {
        /**
         * The app's only PluginConfig; Settings.getPluginConfig and App.getPluginConfig return
         * this same object.
         */
        final PluginConfig pluginConfig = new PluginConfig();
        String ltvAdjustToken;
        String fbAppId;

        public PluginConfig getPluginConfig() {
            return pluginConfig;
        }

        public boolean isAutoCheckNetwork() {
            return false;
        }

        public boolean canInitEvent() {
            return true;
        }

        public String getLtvAdjustToken() {
            return ltvAdjustToken;
        }

        public String getFbAppId() {
            return fbAppId;
        }
    }

    public static class PluginConfig {
        boolean adCardEnabled = true;

        public void setAdCardEnabled(boolean enabled) {
            adCardEnabled = enabled;
        }

        public boolean isRevenueReportEnabled() {
            return true;
        }

        public boolean isAdRevenueTrackingEnabled() {
            return true;
        }

        public boolean isImpressionReportEnabled() {
            return true;
        }
    }

    public static class Settings {
        String ixtafenAppId;
        String channel;

        public PluginConfig getPluginConfig() {
            return config.pluginConfig;
        }

        public Settings setIxtafenAppId(String id) {
            ixtafenAppId = id;
            return this;
        }

        public Settings setChannel(String channel) {
            this.channel = channel;
            return this;
        }
    }

    /** Install attribution; no attribution source is wired, so the creative stays null. */
    public static class InstallInfo {
        String creative;

        public String getCreative() {
            return creative;
        }
    }

    /** Counts the days since the first start, kept in prefs. */
    public static class Stats {
        private long firstDay;

        void start(Context context) {
            SharedPreferences sp = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
            // A stored day wins. On the first start the default today() is used.
            firstDay = sp.getLong("first_day", today());
            // Written back on every start, so the first day is stored from the first init on.
            sp.edit().putLong("first_day", firstDay).apply();
        }

        private static long today() {
            // Whole UTC days since the epoch, floored, e.g. 1,700,000,000,000 ms / 86,400,000 =
            // 19675.
            return System.currentTimeMillis() / 86400000L;
        }

        public int getDayCount() {
            // E.g. first day 19675 and today 19678 give 3; the first day itself counts as 0.
            return (int) (today() - firstDay);
        }
    }

    public static class Component {
        /** The SDK's user id, as SdkX stores it on the first run. */
        public String getUserId() {
            // Reads the same ".ads" store as isPrivacyAgreed; "" until the id has been stored.
            return instance.getSharedPreferences(".ads", Context.MODE_PRIVATE)
                    .getString("sdkx_uniqueId", "");
        }
    }
}
