// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk), which can't be had
// here: one instance per process; initializeSdk answers on the main thread with a configuration.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private AppLovinSdkSettings settings;
    private String mediationProvider;
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = getInstance(context);
        sdk.settings = settings;
        return sdk;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    /** The geography is the debug one the consent flow settings give, else unknown. */
    public void initializeSdk(SdkInitializationListener listener) {
        AppLovinSdkConfiguration.ConsentFlowUserGeography geography = settings == null ? null
                : settings.getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography();
        AppLovinSdkConfiguration config = new AppLovinSdkConfiguration(geography == null
                ? AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN : geography);
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = config;
            if (listener != null) listener.onSdkInitialized(config);
        });
    }
}
