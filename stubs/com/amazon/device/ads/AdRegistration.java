// Stand-in for the Amazon Publisher Services SDK registration (com.amazon.device.ads.AdRegistration):
// keeps the app id and settings; bids are answered by DTBAdRequest.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static String appId;
    private static boolean testing;
    private static DTBAdNetworkInfo networkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void getInstance(String id, Context context) {
        // Only stores the app id; the SDK's getInstance also initializes the SDK.
        appId = id;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    static boolean isInitialized() {
        return appId != null;
    }
}
