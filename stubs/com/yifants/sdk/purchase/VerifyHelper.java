/*
 * Stand-in for the Yifants purchase SDK's VerifyHelper, which uploads purchases to the vendor's
 * server for verification; neither can be had here. It keeps the context it is given and uploads
 * nothing. f/g/o are the same members under the short names that some callers use.
 */
package com.yifants.sdk.purchase;

import android.content.Context;

public class VerifyHelper {
    private static final VerifyHelper instance = new VerifyHelper();
    private Context context;

    public static VerifyHelper getInstance() {
        return instance;
    }

    public static VerifyHelper f() {
        return getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void g(Context context) {
        init(context);
    }

    public void verifyPurchase(String type, String sku, String price, long priceMicros, String currency,
                               String orderId, String purchaseToken, long purchaseTime, Object listener) {
    }

    public void o(String type, String sku, String price, long priceMicros, String currency,
                  String orderId, String purchaseToken, long purchaseTime, Object listener) {
        verifyPurchase(type, sku, price, priceMicros, currency, orderId, purchaseToken, purchaseTime, listener);
    }
}
