/*
 * Static do-nothing defaults for the BillingEasyListener callbacks. Each takes the listener as its
 * first argument, so a forwarding listener can pass on any callback it ignores to the matching
 * method here. None of them reads its arguments or returns a value, so forwarding to one simply
 * drops the event.
 */
package billing;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;

import java.util.List;

/**
 * The default answers of a BillingEasyListener, for listeners that forward the callbacks they
 * don't handle: each does nothing.
 */
public final class BillingCallbacks {
    /**
     * Private, so the class is only used through its static methods.
     */
    private BillingCallbacks() {
    }

    public static void onQueryProduct(BillingEasyListener listener, BillingEasyResult result, List list) {
    }

    public static void onQueryOrderHistory(BillingEasyListener listener, BillingEasyResult result, String type, List list) {
    }

    public static void onAcknowledge(BillingEasyListener listener, BillingEasyResult result, String orderId) {
    }

    public static void onConsume(BillingEasyListener listener, BillingEasyResult result, String orderId) {
    }

    public static void onDelayedPurchase(BillingEasyListener listener, PurchaseInfo info) {
    }

    public static void onDisconnected(BillingEasyListener listener) {
    }

    public static void onConnection(BillingEasyListener listener, BillingEasyResult result) {
    }
}
