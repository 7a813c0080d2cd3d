/*
 * An immutable snapshot of a product's store details: its code, display price, amount in micros,
 * currency code, and a Google Play part that carries the product type.
 */
package com.ixtafen.lib.billing.core.info;

/**
 * The store's details of one product.
 */
public class ProductInfo {
    private final String code;
    private final String price;
    /**
     * The price in millionths of the currency unit, so 1.99 is 1990000; use this, not the display
     * string, for arithmetic.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    /**
     * Play's own type ("inapp" or "subs") is kept apart from the app's ProductType strings such as
     * inapp-consumable.
     */
    private final GoogleProductDetails googleProductDetails;

    public ProductInfo(String code, String price, long priceAmountMicros, String priceCurrencyCode,
                       GoogleProductDetails googleProductDetails) {
        this.code = code;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.googleProductDetails = googleProductDetails;
    }

    public String getCode() {
        return code;
    }

    /**
     * The formatted price, with its currency sign.
     */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public GoogleProductDetails getGoogleProductDetails() {
        return googleProductDetails;
    }

    /**
     * The details as Google Play gives them.
     */
    public static class GoogleProductDetails {
        private final String type;

        public GoogleProductDetails(String type) {
            this.type = type;
        }

        /**
         * Google Play's product type, "inapp" or "subs".
         */
        public String getType() {
            return type;
        }
    }
}
