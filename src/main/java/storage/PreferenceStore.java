/*
 * Wraps SharedPreferences in private mode. It works either as an instance over one named store or
 * through static helpers, which open a store by name from App's context on each call. Writes use
 * apply, so they reach disk in the background, while reads in the same process already see them.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.App;

/**
 * A named SharedPreferences store. getInstance(context, name) opens one; the static getString/
 * putString use the SDK's store "ixtafen_sdk", and read/write name the store on each call.
 */
public class PreferenceStore {
    /**
     * The store that the static getString and putString use.
     */
    static final String DEFAULT_STORE = "ixtafen_sdk";
    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getInstance(Context context, String name) {
        // Each call makes a new wrapper; wrappers made with the same name share one store.
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * App.getContext must be set before any static call.
     */
    static SharedPreferences open(String name) {
        return App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public static String getString(String key, String def) {
        // def comes back when the key is missing; a key that holds a non-String value throws
        // ClassCastException.
        return open(DEFAULT_STORE).getString(key, def);
    }

    public static void putString(String key, String value) {
        open(DEFAULT_STORE).edit().putString(key, value).apply();
    }

    public static String read(String key, String store) {
        // Gives null when the key is missing.
        return open(store).getString(key, null);
    }

    public static void write(String key, String value, String store) {
        open(store).edit().putString(key, value).apply();
    }
}
