/*
 * Finds the key of a locale-keyed JSON object that matches Locale.getDefault(), then returns that
 * entry as text or as a nested object.
 */
package com.ixtafen.service.core;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Picks the entry for the device's language out of an object keyed by language ("en", "zh-CN"
 * ...); English is the default.
 */
public class LocaleHelper {
    private static final String DEFAULT = "en";

    @Nullable
    private static String currentKey(JSONObject byLocale) {
        Locale locale = Locale.getDefault();
        // Tried from most to least specific: for Portuguese in Brazil that is "pt-BR", "pt_BR",
        // then "pt". With no country set, the first two become "pt-" and "pt_", which won't match.
        String[] keys = {locale.getLanguage() + "-" + locale.getCountry(), locale.getLanguage() + "_" + locale.getCountry(), locale.getLanguage()};
        for (String key : keys) {
            if (byLocale.has(key)) return key;
        }
        // Returns null rather than a fallback so that each caller picks its own: getText takes the
        // first key, and getCurrentLocale returns null.
        return byLocale.has(DEFAULT) ? DEFAULT : null;
    }

    /** The text for the device's language, else the default one, else the first; "" when empty. */
    public static String getText(JSONObject byLocale) {
        String key = currentKey(byLocale);
        if (key == null) {
            Iterator<String> keys = byLocale.keys();
            if (!keys.hasNext()) return "";
            key = keys.next();
        }
        return byLocale.optString(key);
    }

    @Nullable
    public static JSONObject getDefaultLocale(JSONObject byLocale) {
        // Only the "en" entry, and only when it is an object; the device language is not
        // consulted.
        return byLocale.optJSONObject(DEFAULT);
    }

    /** The entry for the device's language, else the default one; null when neither exists. */
    @Nullable
    public static JSONObject getCurrentLocale(JSONObject byLocale) {
        String key = currentKey(byLocale);
        // optJSONObject also gives null when the chosen entry is not an object, for example a
        // plain string.
        return key == null ? null : byLocale.optJSONObject(key);
    }
}
