/*
 * One listener receives every billing outcome: connection and disconnection, product queries,
 * purchase updates, consume and acknowledge results for each purchase token, and order queries for
 * each product type.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;

import java.util.List;

/**
 * Billing results. Every method does nothing by default, so a listener overrides only what it
 * needs.
 */
public interface BillingEasyListener {
    default void onConnection(@NonNull BillingEasyResult result) {
    }

    default void onDisconnected() {
    }

    default void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productList) {
    }

    default void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchasesList) {
    }

    /**
     * Consume and acknowledge report the token they acted on, so one listener can match each
     * result to its purchase.
     */
    default void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
    }

    default void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
    }

    /**
     * The productType argument tells which product type's orders the list belongs to.
     */
    default void onQueryOrder(@NonNull BillingEasyResult result, String productType, @NonNull List<PurchaseInfo> purchasesList) {
    }

    default void onQueryOrderHistory(@NonNull BillingEasyResult result, String productType, @NonNull List<PurchaseHistoryInfo> purchasesList) {
    }

    /**
     * A purchase that was pending when reported is now paid.
     */
    default void onDelayedPurchase(@NonNull PurchaseInfo purchaseInfo) {
    }
}
