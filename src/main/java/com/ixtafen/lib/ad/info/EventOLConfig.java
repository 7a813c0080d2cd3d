/*
 * Holds switches for which ad events are reported, with built-in defaults, and get() overlays them
 * with values parsed from the JSON stored under "IxtafenEventConfig". get() returns this same
 * object, so after it runs the fields hold either the defaults or the stored values.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import utils.GsonHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventOLConfig {
    @Expose(serialize = false, deserialize = false)
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * The four load-stage events default to off and the four ad-call events default to on; these
     * defaults stay in force until a stored config is applied.
     */
    public boolean onAdLoad = false;
    public boolean onAdLoadStart = false;
    public boolean onAdLoadFail = false;
    public boolean onAdError = false;
    public boolean onAdCallVideo = true;
    public boolean onAdCallInterstitial = true;
    public boolean onAdCallBanner = true;
    public boolean onAdCallSplash = true;

    public EventOLConfig get() {
        if (!isInit.get()) {
            String configJson = ConfigStore.getString("IxtafenEventConfig", null);
            if (configJson != null && !configJson.isEmpty()) {
                try {
                    Gson gson= GsonHolder.getGson();
                    EventOLConfig config = gson.fromJson(configJson, EventOLConfig.class);
                    if (config != null) {
                        onAdLoad = config.onAdLoad;
                        onAdLoadStart = config.onAdLoadStart;
                        onAdLoadFail = config.onAdLoadFail;
                        onAdError = config.onAdError;
                        onAdCallVideo = config.onAdCallVideo;
                        onAdCallInterstitial = config.onAdCallInterstitial;
                        onAdCallBanner = config.onAdCallBanner;
                        onAdCallSplash = config.onAdCallSplash;
                        // Set only after a successful parse, so a missing, empty or unparsable
                        // value keeps the defaults and is read again on the next get().
                        isInit.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
}
