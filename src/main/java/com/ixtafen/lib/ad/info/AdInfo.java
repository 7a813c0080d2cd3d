/*
 * A mutable bean for one ad event. getData reads the network's ad object by getter path, using
 * reflection.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

/**
 * One ad event's ad, as the app-facing ad API reports it. The object is the ad network's own ad.
 */
public class AdInfo {
    /**
     * Text fields start empty rather than null, and revenue is 0 in USD until set.
     */
    private String type = "";
    private String platform = "";
    private String code = "";
    @Nullable
    private SceneInfo sceneInfo;
    private double revenuePrice;
    private String revenueCurrencyCode = "USD";
    @Nullable
    private Object object;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Nullable
    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(@Nullable SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public double getRevenuePrice() {
        return revenuePrice;
    }

    public void setRevenuePrice(double revenuePrice) {
        this.revenuePrice = revenuePrice;
    }

    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    public void setRevenueCurrencyCode(String revenueCurrencyCode) {
        this.revenueCurrencyCode = revenueCurrencyCode;
    }

    @Nullable
    public Object getObject() {
        return object;
    }

    public void setObject(@Nullable Object object) {
        this.object = object;
    }

    /**
     * A value of the network's ad by its property path, e.g. "format.label" reads
     * getFormat().getLabel(); null when the ad has no such property.
     */
    @Nullable
    public String getData(String key) {
        // Walks the path one segment at a time, starting from the network's object; a null
        // anywhere along the way gives null.
        Object value = object;
        for (String name : key.split("\\.")) {
            if (value == null) return null;
            try {
                // Only public no-argument getters are found. Any failure to look up or call a
                // getter gives null, and so does an empty segment, because charAt on "" throws
                // inside the try.
                Method getter = value.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                value = getter.invoke(value);
            } catch (Exception e) {
                return null;
            }
        }
        // The final value is turned into text by toString; for example, key "revenue" with a
        // getRevenue() that returns Double 1.5 gives "1.5".
        return value == null ? null : value.toString();
    }
}
