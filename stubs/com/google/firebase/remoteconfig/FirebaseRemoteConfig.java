package com.google.firebase.remoteconfig;

import android.util.Log;

/**
 * Stand-in for Firebase Remote Config (not served here). There is no server to fetch from, so no
 * value is ever activated: every key reads as the static value "", as with the real library before
 * its first fetch and without defaults.
 */
public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static final class Value {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        public String asString() {
            return value;
        }

        public int getSource() {
            return source;
        }
    }

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Nothing to fetch: no server is reachable. */
    public void fetchAndActivate() {
        Log.i(TAG, "fetch skipped, no server (interval " + settings.minimumFetchIntervalInSeconds + " s)");
    }

    public Value getValue(String key) {
        return new Value("", VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }
}
