/*
 * Offers two access paths over SharedPreferences. An instance from create() holds one store and
 * reads or writes int states by key. Every static helper instead fetches the fixed store through
 * App.getContext() on each call, so the static helpers depend on App.getContext() returning a
 * context.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.App;

/**
 * The SDK's local key/value store. The static methods use the store "ixtafen_sdk"; create() opens
 * a named store whose per-key states the billing engine keeps.
 */
public class BillingLocalStore {
    private final SharedPreferences prefs;

    private BillingLocalStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static BillingLocalStore create(Context context, String name) {
        return new BillingLocalStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getState(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setState(String key, int state) {
        // apply() changes the in-memory value at once, so a getState right after sees it, and
        // writes the file in the background without reporting a failure. The static putters behave
        // the same way.
        prefs.edit().putInt(key, state).apply();
    }

    private static SharedPreferences shared() {
        return App.getContext().getSharedPreferences("ixtafen_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        // If a value of another type is stored under the same key, these getters throw
        // ClassCastException instead of returning def.
        return shared().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        shared().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return shared().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        shared().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        return shared().getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        shared().edit().putFloat(key, value).apply();
    }

    public static String getString(String key, String def) {
        return shared().getString(key, def);
    }

    public static void putString(String key, String value) {
        shared().edit().putString(key, value).apply();
    }
}
