package sdkcheck;

/**
 * Which SDKs the app is built with, told by the presence of their classes.
 */
public final class SdkAvailability {

    private static boolean has(String className) {
        try {
            Class.forName(className, false, SdkAvailability.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** The ads SDK (SdkX). */
    public static boolean hasIxtafenSdkX() {
        return has("com.ixtafen.ads.SdkX");
    }

    /** The event SDK, which reports the automatic ad events. */
    public static boolean isAutoEventEnabled() {
        return has("com.ixtafen.event.EwEventSDK");
    }

    public static boolean hasEwPolicySdk() {
        return has("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean isAdjustEnabled() {
        return has("com.adjust.sdk.Adjust");
    }

    /** The AppLovin MAX SDK, whose revenue is reported to Adjust. */
    public static boolean hasDevSdk() {
        return has("com.applovin.sdk.AppLovinSdk");
    }

    /** MAX's Unity Ads adapter. */
    public static boolean hasUnityAdsAdapter() {
        return has("com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }

    /** The Unity engine. */
    public static boolean hasUnityAdapter() {
        return has("com.unity3d.player.UnityPlayer");
    }

    public static boolean hasAnyThinkSdk() {
        return has("com.anythink.core.api.ATSDK");
    }
}
