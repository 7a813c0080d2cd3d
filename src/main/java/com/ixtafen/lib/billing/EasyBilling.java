/*
 * Wraps a BillingHandler behind one entry point for connecting, querying products and orders,
 * purchasing, consuming and acknowledging. Each public billing call checks the initialized flag
 * and the handler's connection result. It then passes the request to the handler with a small
 * per-call listener that forwards the result to the caller's EasyCallBack. The handler is built
 * around the inner BillingDispatcher, which receives its events, logs them and fans them out to
 * the registered listeners. The dispatcher also records analytics and ARS check data for purchases
 * and auto-consumes or acknowledges them according to BillingConfig. Product configs, listeners,
 * pending purchase callbacks and the ARS check flag are static, so every instance shares them.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.lib.billing.core.info.BillingConfig;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.App;
import sdkcheck.SdkAvailability;
import util.BillingLocalStore;
import analytics.Analytics;

public class EasyBilling {
    /**
     * Shared by all instances. The dispatcher reads isAutoConsume and isAutoAcknowledge each time
     * a purchase or order result arrives, so changes made through getBillingConfig take effect on
     * the next result.
     */
    private static final BillingConfig billingConfig = new BillingConfig();
    /**
     * Copy-on-write lists let dispatch loops iterate a snapshot. A listener added or removed while
     * an event is being fanned out does not affect that event and causes no
     * ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<BillingEasyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks waiting for the next purchase result. onPurchases calls all of them with whatever
     * result arrives and then empties the list, so each fires at most once and is not matched to
     * the product it was registered for.
     */
    private static final CopyOnWriteArrayList<EasyCallBack<List<PurchaseInfo>>> purchaseCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Registered product configs, unique by code. init hands this same list to the handler, and
     * lookups by code or type scan it in insertion order.
     */
    private static final CopyOnWriteArrayList<ProductConfig> productConfigs = new CopyOnWriteArrayList<>();

    /**
     * The handler initializer below passes this dispatcher in, so this field must stay declared
     * first; reordering would hand the handler a null listener.
     */
    private final BillingDispatcher dispatcher = new BillingDispatcher();
    private final BillingHandler handler = BillingHandler.createBillingHandler(dispatcher);
    /**
     * Keeps an int state per purchase-token key. onPurchases writes state 2 for a token, and
     * autoConsumeOrAcknowledge turns it into 1 after reporting a delayed purchase.
     */
    private final BillingLocalStore store = BillingLocalStore.create(App.getContext(), "ixtafen_billing");
    /**
     * Set by init as soon as the connection is requested, not when it succeeds. Consume,
     * acknowledge, both queries and purchase log and return early while it is false.
     */
    private boolean initialized;

    /**
     * Continuation used to chain the sequential product queries in queryAllProducts. A null result
     * means no step in the chain has produced a result yet.
     */
    private interface ResultCallback {
        void onResult(@Nullable BillingEasyResult result);
    }

    public EasyBilling() {
        initialized = false;
    }

    /**
     * The product list is handed to the handler before onInit and connection, so configs added
     * earlier are known to it. The caller's callback receives the connection outcome as a Boolean
     * through ConnectionCallbackListener. Verification pre-init runs only when SdkAvailability
     * enables it, and the ARS console check is registered only in debug builds.
     */
    public void init(@NonNull Activity activity, @Nullable EasyCallBack<Boolean> callBack) {
        handler.setProductConfigList(productConfigs);
        handler.onInit(activity);
        handler.connection(new ConnectionCallbackListener(callBack));
        initialized = true;
        if (SdkAvailability.isPurchaseVerifyEnabled()) {
            PurchaseVerifier.preInit(activity);
        }
        if (App.isDebug()) {
            IxtafenConsole.registerCheckList(new ArsCheckProvider());
        }
    }

    /**
     * Sticky result of the ARS data check across all purchases in the process. It is null until a
     * verifiable purchase is seen, true after the first complete one, and false once any purchase
     * fails the check; nothing sets it back to true.
     */
    @Nullable
    private static Boolean arsCheckPassed;

    /**
     * Exposes arsCheckPassed to the debug console as one status whose state is 0 while unchecked,
     * 1 when passed and 2 when failed.
     */
    private static class ArsCheckProvider implements CheckImp {
        @Override
        @NonNull
        public List<CheckStatus> onGetStatus() {
            CheckStatus status = new CheckStatus();
            status.setName("ARS内购验证");
            status.setTag("ars");
            if (arsCheckPassed == null) {
                status.setState(0);
            } else if (arsCheckPassed) {
                status.setState(1);
            } else {
                status.setState(2);
            }
            return Collections.singletonList(status);
        }
    }

    @NonNull
    public BillingConfig getBillingConfig() {
        return billingConfig;
    }

    /**
     * A config whose code is already registered is logged and dropped, so the first one stays in
     * place. New configs go both into the static list and straight to the handler, so configs
     * added after init also reach it.
     */
    public void addProductConfig(@NonNull ProductConfig productConfig) {
        for (int i = productConfigs.size() - 1; i >= 0; i--) {
            ProductConfig config = productConfigs.get(i);
            if (config.getCode().equals(productConfig.getCode())) {
                BillingEasyLog.e("请勿重复添加商品配置:" + config.getCode());
                return;
            }
        }
        productConfigs.add(productConfig);
        handler.addProductConfigList(productConfig);
    }

    public void addListener(@NonNull BillingEasyListener l) {
        listeners.add(l);
    }

    public void removeListener(@NonNull BillingEasyListener l) {
        listeners.remove(l);
    }

    /**
     * A null callback is ignored, so a purchase with no callback registers nothing.
     */
    private static void addPurchaseCallback(@Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        if (callBack == null) return;
        purchaseCallbacks.add(callBack);
    }

    private static void clearPurchaseCallbacks() {
        purchaseCallbacks.clear();
    }

    /**
     * Like acknowledgePurchase and the queries, the request is sent only when handler.connection
     * returns true. The no-argument ConnectionCallbackListener passed there reports nothing, so
     * when the call returns false the request is dropped and the callback is never invoked.
     */
    public void consumePurchase(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (handler.connection(new ConnectionCallbackListener())) {
            BillingEasyLog.i("【consume】" + purchaseToken);
            handler.consume(purchaseToken, new ConsumeAckCallbackListener(callBack));
        }
    }

    public void acknowledgePurchase(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (handler.connection(new ConnectionCallbackListener())) {
            BillingEasyLog.i("【acknowledge】" + purchaseToken);
            handler.acknowledge(purchaseToken, new ConsumeAckCallbackListener(callBack));
        }
    }

    /**
     * Queries only the configured codes of the given type, mapped to the handler's own type name.
     * A type with no configs sends an empty code list to the handler.
     */
    public void queryProduct(String productType, @Nullable EasyCallBack<List<ProductInfo>> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (handler.connection(new ConnectionCallbackListener())) {
            BillingEasyLog.i("【queryProduct】" + productType);
            List<String> list = getProductCodesByType(productType);
            handler.queryProduct(list, getBillingProductType(productType), new ProductQueryListener(callBack));
        }
    }

    /**
     * The result reaches the callback through OrderQueryListener. The dispatcher's onQueryOrder
     * also runs auto consume and acknowledge on the returned orders.
     */
    public void queryOrderAsync(@ProductType String productType, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (handler.connection(new ConnectionCallbackListener())) {
            BillingEasyLog.i("【queryOrderAsync】" + productType);
            handler.queryOrderAsync(getBillingProductType(productType), new OrderQueryListener(callBack));
        }
    }

    /**
     * The product type comes from the registered config, not from the caller. When productCode has
     * no config, nothing is sent and the callback is neither registered nor called.
     */
    public void purchase(@NonNull Activity activity, @NonNull String productCode, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (handler.connection(new ConnectionCallbackListener())) {
            BillingEasyLog.i("【purchase】" + productCode);
            ProductConfig productConfig = findProductConfig(productCode);
            if (productConfig != null) {
                // Registered before the flow is launched, so the next onPurchases delivers to this
                // callback whichever product that result concerns.
                addPurchaseCallback(callBack);
                handler.purchase(activity, productCode, handler.getProductType(productConfig.getType()));
            }
        }
    }

    /**
     * Returns the first config whose code is exactly equal, or null. Being static, it reads the
     * list shared by all instances.
     */
    @Nullable
    public static ProductConfig findProductConfig(@NonNull String productCode) {
        for (int i = 0; i < productConfigs.size(); i++) {
            ProductConfig productConfig = productConfigs.get(i);
            if (productConfig.getCode().equals(productCode)) {
                return productConfig;
            }
        }
        return null;
    }
    /**
     * Queries all configured products as a chain of handler requests, one type at a time.
     * Successful products collect into one list, and a single result is reported at the end
     * through ProductQueryListener. On connection it is called with a null callback, so that final
     * report goes nowhere.
     */
    private void queryAllProducts(@Nullable final EasyCallBack<List<ProductInfo>> callBack) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }

        // getProductCodesByType returns fresh lists, so merging into consumeCodes below does not
        // change the configs.
        final List<String> consumeCodes = getProductCodesByType("inapp-consumable");
        final List<String> nonConsumableCodes = getProductCodesByType("inapp-non-consumable");
        final List<String> subsCodes = getProductCodesByType("subs");
        final ProductQueryListener queryListener = new ProductQueryListener(callBack);

        // For the handler named GoogleBilling, consumable and non-consumable codes go in one
        // request under the consumable type, followed by subs. Other handlers query consumable,
        // non-consumable and subs in three steps.
        if (handler.getBillingName().equals("GoogleBilling")) {
            consumeCodes.addAll(nonConsumableCodes);
            final List<ProductInfo> list = new ArrayList<>();

            queryProductsByType("inapp-consumable", consumeCodes, list, null, new ResultCallback() {
                @Override
                public void onResult(@Nullable BillingEasyResult result) {
                    querySubsAfterConsumable(subsCodes, list, queryListener, result);
                }
            });
        } else {
            final List<ProductInfo> list = new ArrayList<>();

            queryProductsByType("inapp-consumable", consumeCodes, list, null, new ResultCallback() {
                @Override
                public void onResult(@Nullable BillingEasyResult result) {
                    queryNonConsumableThenSubs(nonConsumableCodes, list, subsCodes, queryListener, result);
                }
            });
        }
    }

    /**
     * Reports the final chain result only if some step produced one. When every code list was
     * empty the result stays null and the callback is not called.
     */
    private static void notifySubsProductResult(ProductQueryListener queryListener,
                                                List<ProductInfo> resultList,
                                                @Nullable BillingEasyResult result) {
        if (result != null) {
            queryListener.onQueryProduct(result, resultList);
        }
    }

    /**
     * Same rule as notifySubsProductResult, used at the end of the three-step chain.
     */
    private static void dispatchProductResult(ProductQueryListener queryListener,
                                              List<ProductInfo> resultList,
                                              @Nullable BillingEasyResult result) {
        if (result != null) {
            queryListener.onQueryProduct(result, resultList);
        }
    }

    /**
     * Runs one step of the chain, where failureResult carries the earlier steps' result. An empty
     * code list passes it on without a request, and a failed request passes it on instead of its
     * own failure when it is non-null. Example: consumable succeeds, non-consumable is empty and
     * subs fails, so the final result is the consumable success with only consumable products. If
     * consumable fails and subs succeeds, the subs success replaces the failure.
     */
    private void queryProductsByType(
            @ProductType String productType,
            @Nullable List<String> productCodes,
            @NonNull List<ProductInfo> resultList,
            @Nullable BillingEasyResult failureResult,
            @NonNull ResultCallback callback) {
        if (productCodes == null || productCodes.isEmpty()) {
            callback.onResult(failureResult);
            return;
        }
        handler.queryProduct(productCodes, handler.getProductType(productType), new BillingEasyListener() {
            @Override
            public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productList) {
                // Products are added only from successful replies, so the list can be partial even
                // when the final result is a success.
                if (result.isSuccess) {
                    resultList.addAll(productList);
                }
                if (!result.isSuccess && failureResult != null) {
                    callback.onResult(failureResult);
                    return;
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Matches the config type string exactly, such as the inapp-consumable, inapp-non-consumable
     * and subs values used in queryAllProducts. It returns a new list on each call.
     */
    private static List<String> getProductCodesByType(@ProductType String type) {
        List<String> list = new ArrayList<>();
        for (ProductConfig config : productConfigs) {
            if (config.getType().equals(type)) {
                list.add(config.getCode());
            }
        }
        return list;
    }

    /**
     * Converts a ProductType value into the string the current handler expects, by delegating to
     * it.
     */
    @NonNull
    private String getBillingProductType(@NonNull @ProductType String productType) {
        return handler.getProductType(productType);
    }

    /**
     * Middle step of the three-step chain. The consumable result becomes the fallback for the
     * non-consumable query, whose outcome then goes to the subs step.
     */
    private void queryNonConsumableThenSubs(List<String> nonConsumableCodes,
                                            List<ProductInfo> resultList,
                                            List<String> subsCodes,
                                            ProductQueryListener queryListener,
                                            @Nullable BillingEasyResult consumeResult) {
        queryProductsByType("inapp-non-consumable", nonConsumableCodes, resultList, consumeResult, new ResultCallback() {
            @Override
            public void onResult(@Nullable BillingEasyResult result) {
                querySubsThenNotify(subsCodes, resultList, queryListener, result);
            }
        });
    }

    private void querySubsThenNotify(List<String> subsCodes,
                                     List<ProductInfo> resultList,
                                     ProductQueryListener queryListener,
                                     @Nullable BillingEasyResult previousResult) {
        queryProductsByType("subs", subsCodes, resultList, previousResult, new ResultCallback() {
            @Override
            public void onResult(@Nullable BillingEasyResult result) {
                dispatchProductResult(queryListener, resultList, result);
            }
        });
    }

    /**
     * Last step of the merged GoogleBilling chain. The merged in-app result is the fallback for
     * the subs query.
     */
    private void querySubsAfterConsumable(List<String> subsCodes,
                                          List<ProductInfo> resultList,
                                          ProductQueryListener queryListener,
                                          @Nullable BillingEasyResult consumeResult) {
        queryProductsByType("subs", subsCodes, resultList, consumeResult, new ResultCallback() {
            @Override
            public void onResult(@Nullable BillingEasyResult result) {
                notifySubsProductResult(queryListener, resultList, result);
            }
        });
    }

    /**
     * Receives the handler's events for this instance. Each callback logs the outcome and forwards
     * it to all static listeners. Purchase and order results also drive analytics, verification
     * and automatic consume or acknowledge.
     */
    private class BillingDispatcher implements BillingEasyListener {
        /**
         * Retry counters shared by all tokens. autoConsumeOrAcknowledge zeroes them at the start
         * of each round, so at most three retries of each kind happen between rounds.
         */
        public int consumeRetryCount = 0;
        public int acknowledgeRetryCount = 0;

        @Override
        public void onConnection(@NonNull final BillingEasyResult result) {
            if (result.isSuccess) {
                IxtafenLog.logBilling("【onConnection】true");
                BillingEasyLog.i("【queryProduct】all-auto");
                // Each successful connection event starts a full product query with no callback.
                queryAllProducts(null);
            } else {
                IxtafenLog.logBilling("【onConnection】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            }
            for (BillingEasyListener l : listeners) {
                l.onConnection(result);
            }
        }

        @Override
        public void onDisconnected() {
            IxtafenLog.logBilling("【onDisconnected】");
            for (BillingEasyListener l : listeners) {
                l.onDisconnected();
            }
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productList) {
            if (result.isSuccess) {
                IxtafenLog.logBilling("【onQueryProduct】true");
            } else {
                IxtafenLog.logBilling("【onQueryProduct】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            }
            for (BillingEasyListener l : listeners) {
                l.onQueryProduct(result, productList);
            }
        }

        /**
         * Handles a purchase flow result in a fixed order: per-purchase bookkeeping and analytics,
         * then the pending purchase callbacks, then listeners, then auto consume or acknowledge.
         */
        @Override
        public void onPurchases(@NonNull final BillingEasyResult result, @NonNull final List<PurchaseInfo> purchasesList) {
            if (result.isSuccess) {
                IxtafenLog.logBilling("【onPurchases】true");
                for (final PurchaseInfo info : purchasesList) {
                    // State 2 is stored under a key derived from the token, so a later
                    // autoConsumeOrAcknowledge can spot it and report a delayed purchase.
                    if (info.getState() == 2) {
                        store.setState(PurchaseTokenKeys.keyOf(info.getPurchaseToken()),info.getState());
                    }
                    // Invalid purchases get no analytics or verification. They still reach
                    // callbacks, listeners and the auto-consume pass, which skips them.
                    if (info.isValid()) {
                        for (ProductConfig config : info.getProductList()) {
                            // A product with no ProductInfo attached is skipped for every event,
                            // including pay_ok.
                            ProductInfo productInfo = info.getProductInfo(config.getCode());
                            if (productInfo != null) {
                                Analytics.logPayEvent(new PayEventInfo
                                        .Builder("pay_ok")
                                        .setItemId(config.getCode())
                                        .setOrderId(info.getOrderId())
                                        .build());

                                if (SdkAvailability.isPurchaseVerifyEnabled()) {
                                    ProductInfo.GoogleProductDetails details = productInfo.getGoogleProductDetails();
                                    if (details != null) {
                                        String type = details.getType();
                                        String code = config.getCode();
                                        String price = productInfo.getPrice();
                                        long amountMicros = productInfo.getPriceAmountMicros();
                                        String currencyCode = productInfo.getPriceCurrencyCode();
                                        String orderId = info.getOrderId();
                                        String purchaseToken = info.getPurchaseToken();
                                        long purchaseTime = info.getPurchaseTime();
                                        // The check requires every string field to be non-empty
                                        // and both the micro amount and the purchase time to be
                                        // above zero. For example, a price of 0 micros fails it.
                                        boolean isArsPass = !type.isEmpty() &&
                                                !code.isEmpty() &&
                                                !price.isEmpty() &&
                                                amountMicros > 0 &&
                                                !currencyCode.isEmpty() &&
                                                !orderId.isEmpty() &&
                                                !purchaseToken.isEmpty() &&
                                                purchaseTime > 0;
                                        // A failure sets the flag to false for good. A pass sets
                                        // it to true only while nothing has been recorded yet, so
                                        // an earlier failure is never hidden.
                                        if (!isArsPass) {
                                            arsCheckPassed = false;
                                            IxtafenLog.e("【埋点】该埋点存在错误，请检查【ARS内购验证】");
                                        } else if (arsCheckPassed == null) {
                                            arsCheckPassed = true;
                                        }

                                        // Verification data is sent only in non-debug builds.
                                        // Debug builds still run the ARS check above but only log.
                                        if (!App.isDebug()) {
                                            IxtafenLog.iMust("内购验证数据上报:" + code);
                                            PurchaseVerifier.verifyPurchase(type, code, price, amountMicros, currencyCode, orderId, purchaseToken, purchaseTime);
                                        } else {
                                            IxtafenLog.logBilling("[!注意]Debug模式下不上报内购验证数据：" + code);
                                        }
                                    }
                                }

                                Bundle bundle = new Bundle();
                                // Micros are divided by one million, so 1990000 micros reports a
                                // value of 1.99 in the given currency.
                                bundle.putDouble("value", productInfo.getPriceAmountMicros() / 1E06);
                                bundle.putString("currency", productInfo.getPriceCurrencyCode());
                                Analytics.logEvent(App.getContext(), "purchase", bundle);
                            }
                        }
                    }
                }
            } else {
                // Only cancel and error results get a pay event; other failures are just logged.
                if (result.isCancel) {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                    Analytics.logPayEvent(new PayEventInfo
                            .Builder("pay_cancel")
                            .build());
                } else if (result.isError) {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                    Analytics.logPayEvent(new PayEventInfo
                            .Builder("pay_error")
                            .build());
                } else {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                }
            }
            // Callbacks run before the clear. The iteration uses a snapshot, so a callback
            // registered from inside one of these calls is removed by the clear without being
            // called.
            for (EasyCallBack<List<PurchaseInfo>> callBack : purchaseCallbacks) {
                callBack.callback(result, purchasesList);
            }
            clearPurchaseCallbacks();
            for (BillingEasyListener l : listeners) {
                l.onPurchases(result, purchasesList);
            }
            // Runs last so callers and listeners see the purchase before any consume or
            // acknowledge request is sent.
            autoConsumeOrAcknowledge(result, purchasesList);
        }

        @Override
        public void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onConsume】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onConsume】true");
            }
            for (BillingEasyListener l : listeners) {
                l.onConsume(result, purchaseToken);
            }
            // Retries a failed consume when auto consume is on, up to three times per round,
            // unless the state is ERROR_NOT_OWNED. The retry passes no callback.
            if (!result.isSuccess
                    && result.state != BillingEasyResult.State.ERROR_NOT_OWNED
                    && billingConfig.isAutoConsume
                    && consumeRetryCount < 3) {
                consumeRetryCount++;
                consumePurchase(purchaseToken, null);
            }
        }

        @Override
        public void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onAcknowledge】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onAcknowledge】true");
            }
            for (BillingEasyListener l : listeners) {
                l.onAcknowledge(result, purchaseToken);
            }
            // Same retry rule as onConsume, using the acknowledge counter and isAutoAcknowledge.
            if (!result.isSuccess
                    && result.state != BillingEasyResult.State.ERROR_NOT_OWNED
                    && billingConfig.isAutoAcknowledge
                    && acknowledgeRetryCount < 3) {
                acknowledgeRetryCount++;
                acknowledgePurchase(purchaseToken, null);
            }
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull final List<PurchaseInfo> purchasesList) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onQueryOrder】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onQueryOrder】true");
            }
            for (BillingEasyListener l : listeners) {
                l.onQueryOrder(result, productType, purchasesList);
            }
            // Orders returned by a query go through the same auto consume or acknowledge pass as
            // new purchases, so leftover unconsumed or unacknowledged orders are handled when they
            // are queried.
            autoConsumeOrAcknowledge(result, purchasesList);
        }

        @Override
        public void onQueryOrderHistory(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull List<PurchaseHistoryInfo> purchasesList) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onQueryOrderHistory】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onQueryOrderHistory】true");
            }
            for (BillingEasyListener l : listeners) {
                l.onQueryOrderHistory(result, productType, purchasesList);
            }
        }

        /**
         * Acts only when an auto flag is on and the result succeeded or reports isErrorOwned. For
         * each valid purchase it first reports a stored delayed purchase once. Then, per product
         * config, it consumes consumable ones when isAutoConsume is set, and otherwise
         * acknowledges the purchase if it is not yet acknowledged and isAutoAcknowledge is set.
         */
        private void autoConsumeOrAcknowledge(BillingEasyResult result, List<PurchaseInfo> purchasesList) {
            if ((billingConfig.isAutoConsume || billingConfig.isAutoAcknowledge) &&
                    (result.isSuccess || result.isErrorOwned)) {

                consumeRetryCount = 0;
                acknowledgeRetryCount = 0;

                for (PurchaseInfo purchaseInfo : purchasesList) {
                    if (purchaseInfo.isValid()) {
                        // A token stored with state 2 in onPurchases is reported once as a delayed purchase
                        String purchaseTokenKey = PurchaseTokenKeys.keyOf(purchaseInfo.getPurchaseToken());
                        int storedState = store.getState(purchaseTokenKey, 0);
                        if (storedState == 2) {
                            store.setState(purchaseTokenKey, 1);
                            onDelayedPurchase(purchaseInfo);
                        }

                        // Requests are sent per config, so a purchase listing two consumable
                        // configs sends two consume requests for the same token.
                        for (ProductConfig config : purchaseInfo.getProductList()) {
                            if (config.canConsume()) {
                                if (billingConfig.isAutoConsume) {
                                    consumePurchase(purchaseInfo.getPurchaseToken(), null);
                                }
                            } else if (!purchaseInfo.isAcknowledged() && billingConfig.isAutoAcknowledge) {
                                acknowledgePurchase(purchaseInfo.getPurchaseToken(), null);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDelayedPurchase(@NonNull PurchaseInfo purchaseInfo) {
            // Logs only the first product code, so the purchase must carry at least one product.
            IxtafenLog.logBilling("【onDelayedPurchase】" + purchaseInfo.getProductList().get(0).getCode());

            for (BillingEasyListener l : listeners) {
                l.onDelayedPurchase(purchaseInfo);
            }
        }
    }

    /**
     * Adapts a connection result to a Boolean callback. The no-argument form is the silent
     * listener passed on each operation's connection check.
     */
    private static class ConnectionCallbackListener implements BillingEasyListener {
        @Nullable
        private EasyCallBack<Boolean> connectionCallback;

        public ConnectionCallbackListener() {
        }

        public ConnectionCallbackListener(@Nullable EasyCallBack<Boolean> connectionCallback) {
            this.connectionCallback = connectionCallback;
        }


        @Override
        public void onConnection(@NonNull BillingEasyResult result) {
            if (connectionCallback == null) return;
            connectionCallback.callback(result, result.isSuccess);
        }
    }

    /**
     * Forwards consume and acknowledge results, with the purchase token, to one String callback; a
     * null callback makes it a no-op.
     */
    private static class ConsumeAckCallbackListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<String> stringCallback;

        public ConsumeAckCallbackListener(@Nullable EasyCallBack<String> stringCallback) {
            this.stringCallback = stringCallback;
        }

        @Override
        public void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (stringCallback == null) return;
            stringCallback.callback(result, purchaseToken);
        }

        @Override
        public void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (stringCallback == null) return;
            stringCallback.callback(result, purchaseToken);
        }
    }

    /**
     * Forwards a product query result to the caller, or does nothing when the callback is null, as
     * with the automatic query on connection.
     */
    private static class ProductQueryListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<List<ProductInfo>> productsCallback;

        public ProductQueryListener(@Nullable EasyCallBack<List<ProductInfo>> productsCallback) {
            this.productsCallback = productsCallback;
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productList) {
            if (productsCallback == null) return;
            productsCallback.callback(result, productList);
        }
    }

    /**
     * Forwards both purchase results and order query results to the same callback, so the caller
     * gets the list either way.
     */
    private static class OrderQueryListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<List<PurchaseInfo>> purchasesCallback;

        public OrderQueryListener(@Nullable EasyCallBack<List<PurchaseInfo>> purchasesCallback) {
            this.purchasesCallback = purchasesCallback;
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchasesList) {
            if (purchasesCallback == null) return;
            purchasesCallback.callback(result, purchasesList);
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull List<PurchaseInfo> purchasesList) {
            if (purchasesCallback == null) return;
            purchasesCallback.callback(result, purchasesList);
        }
    }
}
