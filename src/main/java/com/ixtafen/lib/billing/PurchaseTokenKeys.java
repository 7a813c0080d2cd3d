/*
 * Prefixes the token, so token abc gives the key purchase_token_abc.
 */
package com.ixtafen.lib.billing;

/**
 * The store key under which a purchase token's state is kept.
 */
class PurchaseTokenKeys {
    static String keyOf(String purchaseToken) {
        return "purchase_token_" + purchaseToken;
    }
}
