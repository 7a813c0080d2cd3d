/*
 * An immutable view of one purchase. It holds Play's state, the token, order id, time and
 * acknowledgement, plus the registered products and their store details.
 */
package com.ixtafen.lib.billing.core.info;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * One purchase: its token, order and state, and the products it holds.
 */
public class PurchaseInfo {
    /**
     * Google Play's purchase states: 1 purchased, 2 pending.
     */
    private final int state;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final boolean acknowledged;
    /**
     * Both lists are kept as passed, not copied, and getProductList returns that same list.
     */
    private final List<ProductConfig> productList;
    private final List<ProductInfo> productInfoList;

    public PurchaseInfo(int state, String purchaseToken, String orderId, long purchaseTime, boolean acknowledged,
                        List<ProductConfig> productList, List<ProductInfo> productInfoList) {
        this.state = state;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
        this.productList = productList;
        this.productInfoList = productInfoList;
    }

    /**
     * Only a purchased (paid) purchase is valid; a pending one is not.
     */
    public boolean isValid() {
        // Any state other than 1, whether pending (2) or unknown, reads as not valid.
        return state == 1;
    }

    public int getState() {
        return state;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<ProductConfig> getProductList() {
        return productList;
    }

    @Nullable
    public ProductInfo getProductInfo(String code) {
        // Scans the list in order and returns the first ProductInfo whose code equals the
        // argument; an empty list or no match gives null.
        for (ProductInfo info : productInfoList) {
            if (info.getCode().equals(code)) {
                return info;
            }
        }
        return null;
    }
}
