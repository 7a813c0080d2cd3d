/*
 * Loads the ad configuration once from assets with Gson and exposes it statically; every accessor
 * treats a missing config as disabled or null.
 */
package com.ixtafen.lib.ad.manager;

import android.app.Application;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import config.AdConfig;

/**
 * Reads the ad configuration from the asset ixtafen_ad_config.json; without it the ad layer
 * keeps its placeholder adapter.
 */
public final class AdConfigManager {
    private static AdConfig config;

    public static synchronized void init(Application application) {
        // A successful load is kept for good; after a failure config stays null, so a later init
        // tries again.
        if (config != null) return;
        // try-with-resources closes the reader even when parsing throws.
        try (Reader reader = new InputStreamReader(application.getAssets().open("ixtafen_ad_config.json"), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, new AdConfigTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static AdConfig getConfig() {
        return config;
    }

    public static boolean isEnabled() {
        return config != null && config.enabled;
    }

    @Nullable
    public static String getAdapterClassName() {
        return config == null ? null : config.adapter;
    }
}
