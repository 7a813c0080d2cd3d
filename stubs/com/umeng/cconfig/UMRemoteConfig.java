package com.umeng.cconfig;

/**
 * Stand-in for Umeng's online config (not served here): holds its settings; there is no server
 * to update from.
 */
public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private RemoteConfigSettings settings;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) {
            instance = new UMRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }
}
