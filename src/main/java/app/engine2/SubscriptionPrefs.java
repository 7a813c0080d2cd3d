/*
 * One shared instance reads and writes a single SharedPreferences file through App.getContext(),
 * so App must hold the application before any call. The typed get and put wrappers are the base
 * for the named flags. no_ads is only ever set to true here. first_subscription reads true until
 * it is written.
 */
package app.engine2;

import android.content.Context;
import android.content.SharedPreferences;

import app.App;

/**
 * The app's preferences store (SharedPreferences "subscription_prefs"), also holding the paid
 * flags. isNoAds/isNoDas (and setNoAds/setNoDas) are one flag; isAllUnlocked reads "unlock_all".
 */
public class SubscriptionPrefs {
    private static final String NO_ADS = "no_ads";
    private static final String UNLOCK_ALL = "unlock_all";
    private static final String FIRST_SUBSCRIPTION = "first_subscription";
    private static final String LAST_SYNC_TIME = "last_sync_time";

    /**
     * Holds no state; every call looks the store up again.
     */
    public static final SubscriptionPrefs instance = new SubscriptionPrefs();

    public static SubscriptionPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean isNoAds() {
        return getBoolean(NO_ADS, false);
    }

    public void setNoAds() {
        putBoolean(NO_ADS, true);
    }

    public boolean isNoDas() {
        return isNoAds();
    }

    public void setNoDas() {
        setNoAds();
    }

    public boolean isAllUnlocked() {
        return getBoolean(UNLOCK_ALL, false);
    }

    public boolean isFirstSubscription() {
        // Defaults to true, so a fresh install counts as a first subscription.
        return getBoolean(FIRST_SUBSCRIPTION, true);
    }

    public void setFirstSubscription(boolean first) {
        putBoolean(FIRST_SUBSCRIPTION, first);
    }

    public long getLastSyncTime() {
        // 0 means a sync time was never saved.
        return prefs().getLong(LAST_SYNC_TIME, 0L);
    }

    public void saveLastSyncTime() {
        // Wall-clock milliseconds, so a changed device clock shifts any gap computed from this
        // later.
        prefs().edit().putLong(LAST_SYNC_TIME, System.currentTimeMillis()).apply();
    }
}
