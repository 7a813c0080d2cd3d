/*
 * Stand-in for the billing engine's Google Play Billing seam; Play Billing can't be had here.
 * It answers unpaid: the store is reached, but the user owns nothing and a purchase flow ends
 * with "billing unavailable". Product details list the products the app registers, at a price
 * of $0.00. Only a test's own call (addPurchase) gives the store a paid purchase. The connection
 * callback fires once, on the first connection. Every result is posted to the main looper, to the
 * call's listener and to the engine's dispatcher.
 */
package com.ixtafen.lib.billing.core.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingHandler {
    /** Paid purchases that tests added, by product code. */
    private static final Map<String, Owned> purchases = new ConcurrentHashMap<>();
    private static int orderCount;

    private final BillingEasyListener dispatcher;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ProductConfig> configs = new CopyOnWriteArrayList<>();
    private boolean connected;

    private static class Owned {
        final String token;
        final String orderId;
        final long time = System.currentTimeMillis();
        boolean acknowledged;

        Owned(String token, String orderId) {
            this.token = token;
            this.orderId = orderId;
        }
    }

    private BillingHandler(BillingEasyListener dispatcher) {
        this.dispatcher = dispatcher;
    }

    public static BillingHandler createBillingHandler(BillingEasyListener dispatcher) {
        return new BillingHandler(dispatcher);
    }

    /** Tests only: the user has paid for this product. */
    public static synchronized void addPurchase(String code) {
        orderCount++;
        purchases.put(code, new Owned("token-" + code + "-" + orderCount, "order-" + orderCount));
    }

    /** Tests only: the user owns nothing again. */
    public static void clearPurchases() {
        purchases.clear();
    }

    public void setProductConfigList(List<ProductConfig> list) {
        configs.clear();
        configs.addAll(list);
    }

    public void addProductConfigList(ProductConfig config) {
        if (!configs.contains(config)) {
            configs.add(config);
        }
    }

    public void onInit(Activity activity) {
    }

    public boolean connection(final BillingEasyListener listener) {
        if (!connected) {
            connected = true;
            final BillingEasyResult result = result(true, 0, "OK", BillingEasyResult.State.SUCCESS);
            mainHandler.post(() -> {
                listener.onConnection(result);
                dispatcher.onConnection(result);
            });
        }
        return true;
    }

    public void queryProduct(List<String> codes, String type, final BillingEasyListener listener) {
        final List<ProductInfo> list = new ArrayList<>();
        for (ProductConfig config : configs) {
            if (codes.contains(config.getCode()) && getProductType(config.getType()).equals(type)) {
                list.add(productInfo(config));
            }
        }
        final BillingEasyResult result = result(true, 0, "OK", BillingEasyResult.State.SUCCESS);
        mainHandler.post(() -> {
            listener.onQueryProduct(result, list);
            dispatcher.onQueryProduct(result, list);
        });
    }

    public void queryOrderAsync(final String type, final BillingEasyListener listener) {
        final List<PurchaseInfo> list = new ArrayList<>();
        for (ProductConfig config : configs) {
            // Only registered products are looked up, so a purchase added for a code that no
            // config names is never listed, where Play returns every owned purchase of the type.
            Owned owned = purchases.get(config.getCode());
            if (owned != null && getProductType(config.getType()).equals(type)) {
                list.add(purchaseInfo(config, owned));
            }
        }
        final BillingEasyResult result = result(true, 0, "OK", BillingEasyResult.State.SUCCESS);
        mainHandler.post(() -> {
            listener.onQueryOrder(result, type, list);
            dispatcher.onQueryOrder(result, type, list);
        });
    }

    /**
     * No purchase screen opens and the activity and type are ignored; where Play would show its
     * flow, only a product that a test added and the app registered succeeds, at once, with that
     * stored purchase.
     */
    public void purchase(Activity activity, String code, String type) {
        Owned owned = purchases.get(code);
        ProductConfig config = findConfig(code);
        final BillingEasyResult result;
        final List<PurchaseInfo> list;
        if (owned == null || config == null) {
            result = result(false, 3, "Billing unavailable (stand-in)", BillingEasyResult.State.ERROR);
            result.isError = true;
            list = Collections.emptyList();
        } else {
            result = result(true, 0, "OK", BillingEasyResult.State.SUCCESS);
            list = Collections.singletonList(purchaseInfo(config, owned));
        }
        mainHandler.post(() -> dispatcher.onPurchases(result, list));
    }

    public void consume(final String purchaseToken, final BillingEasyListener listener) {
        Owned owned = findOwned(purchaseToken);
        if (owned != null) {
            purchases.values().remove(owned);
        }
        final BillingEasyResult result = ownedResult(owned);
        mainHandler.post(() -> {
            listener.onConsume(result, purchaseToken);
            dispatcher.onConsume(result, purchaseToken);
        });
    }

    public void acknowledge(final String purchaseToken, final BillingEasyListener listener) {
        Owned owned = findOwned(purchaseToken);
        if (owned != null) {
            owned.acknowledged = true;
        }
        final BillingEasyResult result = ownedResult(owned);
        mainHandler.post(() -> {
            listener.onAcknowledge(result, purchaseToken);
            dispatcher.onAcknowledge(result, purchaseToken);
        });
    }

    /** Google Play knows two product types: "subs" and "inapp". */
    public String getProductType(String productType) {
        return "subs".equals(productType) ? "subs" : "inapp";
    }

    public String getBillingName() {
        return "GoogleBilling";
    }

    private ProductConfig findConfig(String code) {
        for (ProductConfig config : configs) {
            if (config.getCode().equals(code)) {
                return config;
            }
        }
        return null;
    }

    private static Owned findOwned(String purchaseToken) {
        for (Owned owned : purchases.values()) {
            if (owned.token.equals(purchaseToken)) {
                return owned;
            }
        }
        return null;
    }

    private ProductInfo productInfo(ProductConfig config) {
        String type = getProductType(config.getType());
        return new ProductInfo(config.getCode(), "$0.00", 0, "USD", new ProductInfo.GoogleProductDetails(type));
    }

    private PurchaseInfo purchaseInfo(ProductConfig config, Owned owned) {
        return new PurchaseInfo(1, owned.token, owned.orderId, owned.time, owned.acknowledged,
                Collections.singletonList(config), Collections.singletonList(productInfo(config)));
    }

    private static BillingEasyResult ownedResult(Owned owned) {
        return owned != null
                ? result(true, 0, "OK", BillingEasyResult.State.SUCCESS)
                : result(false, 8, "Item not owned", BillingEasyResult.State.ERROR_NOT_OWNED);
    }

    private static BillingEasyResult result(boolean success, int code, String msg, BillingEasyResult.State state) {
        BillingEasyResult result = new BillingEasyResult();
        result.isSuccess = success;
        result.responseCode = code;
        result.responseMsg = msg;
        result.state = state;
        return result;
    }
}
