/*
 * Holds the ad settings as plain public fields set from outside; getAdConfig looks up the entry
 * for one ad type.
 */
package config;

import java.util.Map;

/**
 * The ad configuration: whether the ad layer is on, its adapter class, and per ad type the
 * settings under which an adapter reloads that type (none: the adapter reloads by itself).
 */
public class AdConfig {
    public boolean enabled;
    public String adapter;
    public Map<String, Object> ads;

    public Object getAdConfig(String type) {
        // Returns null both when no ads map is set and when the type has no entry.
        return ads == null ? null : ads.get(type);
    }
}
