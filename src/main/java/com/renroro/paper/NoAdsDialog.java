/*
 * Shows a full-screen dialog that offers the remove_ad purchase and reacts to billing results.
 * Showing it logs an analytics event, registers a billing listener and queries non-consumable
 * products. The listener fills the buy text with the store price. On a valid purchase that
 * contains remove_ad, it records the no-ads flag, hides the banner and closes the dialog.
 * Dismissing removes that listener if one is registered, so billing callbacks stop once the dialog
 * is gone. Tapping the buy text only reports an event, while the close icon dismisses the dialog.
 */
package com.renroro.paper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.paperone.R;

import app.engine2.SubscriptionPrefs;

import lifecycle.ActivityHolder;

import util.ClassLoaderUtil;

import analytics.Analytics;

import events.EventReporter;

import java.util.List;

public class NoAdsDialog extends Dialog {

    /**
     * Receives the product price from onQueryProduct; until then it keeps whatever text the layout
     * gives it.
     */
    private TextView buyText;
    /**
     * Non-null only between show and dismiss; dismiss uses it to unregister from EasyBilling2.
     */
    private BillingEasyListener billingListener;

    public NoAdsDialog(@NonNull Context context) {
        super(context, R.style.AppGameDialog);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_noads_layout, null);
        setContentView(dialogView);

        // Changes made to these attributes are applied by the setAttributes call further down.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Display cutout modes exist only from API 28, so older devices skip this step and keep
        // the default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (lp != null)
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // MATCH_PARENT in both directions makes the dialog fill the window instead of wrapping its
        // content.
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(lp);

        buyText = (TextView) dialogView.findViewById(R.id.tvBuy);
        buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick flags are dropped, so a quick burst of taps does not send
                // repeated events.
                if (ClassLoaderUtil.isFastClick()) return;
                EventReporter.sendEventWithData("main", "remove_ad", null);
            }
        });

        ImageView closeView = (ImageView) dialogView.findViewById(com.ixtafen.lib.sdk.R.id.ivClose);
        closeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon while it is pressed and restores it on release or cancel;
                // returning false leaves the event unconsumed, so the click listener below still
                // fires.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setAlpha(0.8f);
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setAlpha(1f);
                }
                return false;
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // Checking and then nulling the field means repeated dismiss calls unregister the listener
        // only once.
        if(billingListener != null){
            EasyBilling2.removeBillingListener(billingListener);
            billingListener = null;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "remove_ad");
        bundle.putString("scene_id", "main");
        Analytics.logEvent("pay_btnshow", bundle);

        // The listener must be registered before queryProduct runs so that the query result
        // reaches onQueryProduct.
        billingListener = new NoAdsBillingListener();
        EasyBilling2.addBillingListener(billingListener);
        EasyBilling2.queryProduct("inapp-non-consumable");
    }

    /**
     * Only the product and purchase callbacks do any work; every other override defers to the
     * interface's default method.
     */
    private class NoAdsBillingListener implements BillingEasyListener {
        @Override
        public void onQueryOrder(BillingEasyResult billingEasyResult, String s, List list) {
            BillingEasyListener.super.onQueryOrder(billingEasyResult, s, list);
        }

        @Override
        public void onQueryOrderHistory(BillingEasyResult billingEasyResult, String s, List list) {
            BillingEasyListener.super.onQueryOrderHistory(billingEasyResult, s, list);
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult billingEasyResult, @NonNull List<ProductInfo> productInfoList) {
            // A failed query, or a result list without remove_ad, leaves the buy text unchanged.
            if (billingEasyResult.isSuccess) {
                for (ProductInfo productInfo : productInfoList) {
                    if (productInfo.getCode().equals("remove_ad")) {
                        buyText.setText(productInfo.getPrice());
                    }
                }
            }
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult billingEasyResult, @NonNull List<PurchaseInfo> purchaseInfoList) {
            // Example: a successful result whose valid purchase lists remove_ad and one other code
            // grants no-ads once, for the remove_ad entry; purchases that are not valid are
            // skipped entirely.
            if (billingEasyResult.isSuccess) {
                for (PurchaseInfo purchaseInfo : purchaseInfoList) {
                    if (purchaseInfo.isValid()) {
                        for (ProductConfig productInfoConfig : purchaseInfo.getProductList()) {
                            if (productInfoConfig.getCode().equals("remove_ad")) {
                                SubscriptionPrefs.getInstance().setNoAds();
                                // The banner can be hidden only when a current activity exists;
                                // the no-ads flag is saved either way.
                                Activity activity = ActivityHolder.getCurrentActivity();
                                if(activity != null){
                                    IxtafenAd.hideBanner(activity);
                                }
                                dismiss();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAcknowledge(BillingEasyResult billingEasyResult, String s) {
            BillingEasyListener.super.onAcknowledge(billingEasyResult, s);
        }

        @Override
        public void onConsume(BillingEasyResult billingEasyResult, String s) {
            BillingEasyListener.super.onConsume(billingEasyResult, s);
        }

        @Override
        public void onConnection(BillingEasyResult billingEasyResult) {
            BillingEasyListener.super.onConnection(billingEasyResult);
        }

        @Override
        public void onDisconnected() {
            BillingEasyListener.super.onDisconnected();
        }

        @Override
        public void onDelayedPurchase(PurchaseInfo purchaseInfo) {
            BillingEasyListener.super.onDelayedPurchase(purchaseInfo);
        }
    }


}
