/*
 * Captures the AdConfig type as a Gson TypeToken for deserializing.
 */
package com.ixtafen.lib.ad.manager;

import com.google.gson.reflect.TypeToken;

import config.AdConfig;

public final class AdConfigTypeToken extends TypeToken<AdConfig> {
}
