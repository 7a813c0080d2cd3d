// Stand-in for the AppLovin MAX SDK settings (com.applovin.sdk.AppLovinSdkSettings): holds the
// values the app sets.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
    private boolean exceptionHandlerEnabled = true;
    private boolean creativeDebuggerEnabled = true;
    private final TermsAndPrivacyPolicyFlowSettings flowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public boolean isExceptionHandlerEnabled() {
        return exceptionHandlerEnabled;
    }

    public void setExceptionHandlerEnabled(boolean enabled) {
        exceptionHandlerEnabled = enabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return flowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        /**
         * Turning this on shows nothing in this stub, unlike MAX, which runs its terms and privacy
         * flow during SDK init. The policy and terms URIs are stored but never read.
         */
        private boolean enabled;
        private Uri privacyPolicyUri;
        private Uri termsOfServiceUri;
        private AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
        }

        public void setTermsOfServiceUri(Uri uri) {
            termsOfServiceUri = uri;
        }

        public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) {
            debugUserGeography = geography;
        }

        AppLovinSdkConfiguration.ConsentFlowUserGeography getDebugUserGeography() {
            return debugUserGeography;
        }
    }
}
