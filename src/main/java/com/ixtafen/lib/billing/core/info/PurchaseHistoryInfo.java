package com.ixtafen.lib.billing.core.info;

/**
 * One entry of the purchase history.
 */
public class PurchaseHistoryInfo {
}
