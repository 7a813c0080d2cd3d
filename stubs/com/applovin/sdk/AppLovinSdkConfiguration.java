// Stand-in for the AppLovin MAX SDK configuration (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    private final ConsentFlowUserGeography geography;

    AppLovinSdkConfiguration(ConsentFlowUserGeography geography) {
        this.geography = geography;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }
}
