// Stand-in for an Adjust attribution (com.adjust.sdk.AdjustAttribution).
package com.adjust.sdk;

public class AdjustAttribution {
    /**
     * Only two fields are kept; the SDK's attribution also has campaign, adgroup and creative.
     */
    public String network;
    public String trackerName;

    AdjustAttribution(String network, String trackerName) {
        this.network = network;
        this.trackerName = trackerName;
    }
}
