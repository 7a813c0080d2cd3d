/*
 * Detects optional libraries by looking up their marker classes by name; each check answers true
 * when its class is found.
 */
package sdkcheck;

import util.ClassLoaderUtil;

/**
 * Which optional parts of the SDK the app holds, told by whether their classes are present.
 */
public class SdkAvailability {
    /**
     * The class is looked up again on every call, and nothing is cached.
     */
    private static boolean has(String className) {
        return ClassLoaderUtil.findClass(className) != null;
    }

    /** The billing library with its store seam. */
    public static boolean isBillingEnabled() {
        return has("com.ixtafen.lib.billing.core.handler.BillingHandler");
    }

    /** The purchase verification SDK. */
    public static boolean isPurchaseVerifyEnabled() {
        return has("com.yifants.sdk.purchase.VerifyHelper");
    }

    /** The event SDK, through which the SDK's own events (pay_start, ad_load ...) are logged. */
    public static boolean isAutoEventEnabled() {
        return has("com.ixtafen.event.EwEventSDK");
    }

    /** The ads SDK (SdkX). */
    public static boolean hasIxtafenSdkX() {
        return has("com.ixtafen.ads.SdkX");
    }

    /**
     * The policy SDK.
     */
    public static boolean hasEwPolicySdk() {
        return has("com.ixtafen.policy.EwPolicySDK");
    }

    /**
     * The Adjust attribution SDK.
     */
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

    /**
     * The AnyThink ads SDK.
     */
    public static boolean hasAnyThinkSdk() {
        return has("com.anythink.core.api.ATSDK");
    }
}
