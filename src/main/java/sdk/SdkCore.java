/*
 * Exposes the app's context, ids and day count, all read from App at the time of each call, plus
 * one shared Config and one shared DayCounter. Each value is only as ready as App is.
 */
package sdk;

import android.content.Context;

import app.App;

/**
 * The SDK core as the update service reads it: the app context, ids and day count of the App
 * holder, and the plug-in switches.
 */
public class SdkCore {
    /**
     * There is one Config for the process, so every caller gets the same PluginConfig.
     */
    private static final Config config = new Config();
    private static final DayCounter dayCounter = new DayCounter();

    public static Context getContext() {
        return App.getContext();
    }

    public static String getAppId() {
        return App.getIxtafenAppId();
    }

    public static String getChannel() {
        return App.getChannel();
    }

    public static DayCounter getDayCounter() {
        return dayCounter;
    }

    public static Config getConfig() {
        return config;
    }

    /** Days since the first start (0 on the first day). */
    public static class DayCounter {
        public int getDay() {
            // Asks App's stats on every call, so the count is never stored here.
            return App.getStats().getDayCount();
        }
    }

    public static class Config {
        public final PluginConfig pluginConfig = new PluginConfig();
    }

    public static class PluginConfig {
        private boolean updateEnabled;

        public void setUpdateEnabled(boolean enabled) {
            updateEnabled = enabled;
        }
    }
}
