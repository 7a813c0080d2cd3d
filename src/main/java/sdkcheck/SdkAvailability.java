package sdkcheck;

import util.ClassLoaderUtil;

/**
 * Which optional parts of the SDK the app holds, told by whether their classes are present.
 */
public class SdkAvailability {
    /** The billing library with its store seam. */
    public static boolean isBillingEnabled() {
        return ClassLoaderUtil.findClass("com.ixtafen.lib.billing.core.handler.BillingHandler") != null;
    }

    /** The purchase verification SDK. */
    public static boolean isPurchaseVerifyEnabled() {
        return ClassLoaderUtil.findClass("com.yifants.sdk.purchase.VerifyHelper") != null;
    }

    /** The event SDK, through which the SDK's own events (pay_start ...) are logged. */
    public static boolean isAutoEventEnabled() {
        return ClassLoaderUtil.findClass("com.ixtafen.event.EwEventSDK") != null;
    }
}
