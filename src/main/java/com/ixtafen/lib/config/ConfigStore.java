/*
 * Reads string values from the remote config, falling back to a default.
 */
package com.ixtafen.lib.config;

import com.ixtafen.config.EwConfigSDK;

/**
 * String values of the remote configuration (EwConfigSDK), with the caller's default for a key
 * that has no value.
 */
public class ConfigStore {

    public static String getString(String key, String defaultValue) {
        String value = EwConfigSDK.getConfigValue(key).asString();
        // Null and empty both fall back, so a stored "" returns defaultValue.
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
