/*
 * Loads the billing-logcat flag from BillingLocalStore when constructed and lets callers change it
 * in memory; it is written back only by saveToAdmin. Plugin presence is found by class lookup.
 */
package com.ixtafen.lib.core.config;

import util.BillingLocalStore;
import util.ClassLoaderUtil;

/**
 * The SDK's local settings, read from and saved to the SDK's local store.
 */
public class SdkLocalConfig {
    private static final String KEY_BILLING_LOG = "logcat_billing";

    private final LogCatConfig logCatConfig = new LogCatConfig();
    private final PluginConfig pluginConfig = new PluginConfig();

    public SdkLocalConfig() {
        // A flag that was never saved reads as false.
        logCatConfig.billingLogEnabled = BillingLocalStore.getBoolean(KEY_BILLING_LOG, false);
    }

    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * Keeps the settings for the next start.
     */
    public void saveToAdmin() {
        // Only the billing log flag is saved; a change made through the setter without this call
        // is lost on restart.
        BillingLocalStore.putBoolean(KEY_BILLING_LOG, logCatConfig.billingLogEnabled);
    }

    /**
     * Which parts of the SDK log to logcat.
     */
    public static class LogCatConfig {
        private boolean billingLogEnabled;

        public boolean isBillingLogEnabled() {
            return billingLogEnabled;
        }

        public void setBillingLogEnabled(boolean enabled) {
            billingLogEnabled = enabled;
        }
    }

    /**
     * Which plugins of the SDK the app holds.
     */
    public static class PluginConfig {
        public boolean hasBilling() {
            // Looked up on every call, so it reflects which classes the app ships with.
            return ClassLoaderUtil.findClass("com.ixtafen.lib.billing.EasyBilling2") != null;
        }
    }
}
