/*
 * A full-screen purchase dialog offering yearly and monthly subscriptions plus a restore action.
 * show() logs analytics, registers a BillingCallback with EasyBilling2 and asks for the "subs"
 * products, whose prices then replace the loading spinners. The buy buttons pass the choice to
 * AppState.handler as message 1200 or 1201, or report an event when no handler exists. Purchase
 * and restore answers write the unlock_all preference and close the dialog. dismiss() unregisters
 * the callback, notifies the DismissListener and clears the scene_id user property.
 */
package ixtafen.drawboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.engine2.SubscriptionPrefs;
import com.TryRoom;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.paperone.R;
import lifecycle.ActivityHolder;
import billing.BillingCallbacks;
import app.App;
import util.ClassLoaderUtil;
import analytics.Analytics;
import events.EventReporter;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BuyDialog extends Dialog {
    private BillingCallback billingCallback = null;
    private TextView yearPrice = null;
    private TextView monthPrice = null;
    /**
     * True from a press on the restore button until onQueryOrder has toasted a result; only while
     * it is set does onQueryOrder write unlock_all.
     */
    private boolean subscribePending = false;
    private ProgressBar yearProgress;
    private ProgressBar monthProgress;
    private TextView yearTitle;
    private TextView monthTitle;
    private DismissListener dismissListener;
    /**
     * Set by show() and attached as the scene_id user property when a buy button is pressed.
     */
    private String sceneId;
    public Bundle arguments;

    public BuyDialog(@NonNull Context context) {
        super(context, R.style.Dialog2);
    }

    /**
     * The listener is removed first so billing answers that arrive after closing no longer touch
     * this dialog's views. Nulling it means a repeated call, such as one from the purchase loop,
     * skips the removal, but each call still notifies dismissListener.
     */
    @Override
    public void dismiss() {
        if (billingCallback != null) {
            EasyBilling2.removeBillingListener(billingCallback);
            billingCallback = null;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // Clears the attribution that a buy button set, so later analytics are not tagged with
        // this scene.
        Analytics.setUserProperty("scene_id", null);
        super.dismiss();
    }

    /**
     * Needs the content view to be set; onCreate calls it with this dialog. Each pressable view
     * gets a touch listener that dims it to 80% alpha while pressed and returns false, so the
     * click listener still fires. The method also caches the price, spinner and title views that
     * onQueryProduct fills in.
     */
    public void bindButtons(final Dialog dialog) {
        View ivCancel = dialog.findViewById(com.ixtafen.lib.sdk.R.id.ivClose);
        ivCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View tvResume = dialog.findViewById(R.id.tvResume);
        tvResume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
        tvResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subscribePending makes onQueryOrder write unlock_all and toast the result. Both
                // one-time and subscription purchases are queried.
                subscribePending = true;
                EasyBilling2.queryPurchases("inapp-non-consumable");
                EasyBilling2.queryPurchases("subs");
            }
        });
        View llBuyYear = dialog.findViewById(R.id.llBuyYear);
        llBuyYear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.8f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                return false;
            }
        });
        llBuyYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene id is set before the purchase is handed off, so the events that follow
                // carry it.
                Analytics.setUserProperty("scene_id", sceneId);
                Handler handler = AppState.handler;
                if (handler == null) {
                    EventReporter.report("main", "yearly", null);
                } else {
                    handler.sendEmptyMessage(1200);
                }
            }
        });

        // Unlike the other buttons, this one gets no press-dimming touch listener.
        dialog.findViewById(R.id.llBuyMonthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.setUserProperty("scene_id", sceneId);
                Handler handler = AppState.handler;
                if (handler == null) {
                    EventReporter.report("main", "monthly", null);
                } else {
                    handler.sendEmptyMessage(1201);
                }
            }
        });

        // These fields stay null until onCreate runs; onQueryProduct checks yearPrice before it
        // uses any of them.
        yearPrice = dialog.findViewById(R.id.tvYearPrice);
        monthPrice = dialog.findViewById(R.id.tvMonthPrice);
        yearProgress = dialog.findViewById(com.ixtafen.lib.sdk.R.id.progressBar1);
        monthProgress = dialog.findViewById(R.id.progressBar2);
        yearTitle = dialog.findViewById(R.id.tvTitleYearly);
        monthTitle = dialog.findViewById(R.id.tvTitleMonth);
    }

    public void restoreState(Bundle bundle) {

    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * super.show() runs first; on the first show it triggers onCreate, so the views are bound
     * before the product query is sent. A new BillingCallback is registered on every call.
     */
    public void show(FragmentManager fragmentManager, String sceneId) {
        super.show();
        this.sceneId = sceneId;
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "subs");
        bundle.putString("scene_id", this.sceneId);
        Analytics.logEvent("pay_btnshow", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("popup_id", this.sceneId);
        Analytics.logEvent("popup_window", bundle2);
        billingCallback = new BillingCallback();
        EasyBilling2.addBillingListener(billingCallback);
        EasyBilling2.queryProduct("subs");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buylayout);
        // Hides the navigation bar in sticky immersive mode and keeps the layout stable, so the
        // dialog can cover the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Bottom gravity with match-parent width and height makes the window fill the screen;
        // nothing is changed when the window has no attributes.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (p != null) {
            p.gravity = Gravity.BOTTOM;
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(p);
        }
        bindButtons(this);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Receives EasyBilling2 events for this dialog. The subscribed flag only ever becomes true, so
     * it accumulates across every onQueryOrder answer for the life of this callback.
     */
    private class BillingCallback implements BillingEasyListener {
        boolean subscribed = false;

        @Override
        public void onAcknowledge(BillingEasyResult result, String orderId) {
            // Acknowledge, consume, delayed-purchase, disconnect and order-history events go to
            // BillingCallbacks, which is passed this listener.
            BillingCallbacks.onAcknowledge(this, result, orderId);
        }

        @Override
        public void onConnection(@NonNull BillingEasyResult result) {
            // Each successful connection re-queries both one-time and subscription purchases;
            // subscribePending is left unchanged here.
            if (result.isSuccess) {
                EasyBilling2.queryPurchases("inapp-non-consumable");
                EasyBilling2.queryPurchases("subs");
            }
        }

        @Override
        public void onConsume(BillingEasyResult result, String orderId) {
            BillingCallbacks.onConsume(this, result, orderId);
        }

        @Override
        public void onDelayedPurchase(PurchaseInfo info) {
            BillingCallbacks.onDelayedPurchase(this, info);
        }

        @Override
        public void onDisconnected() {
            BillingCallbacks.onDisconnected(this);
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchases) {
            // For every valid purchase, each product whose code is not remove_ad sets unlock_all,
            // calls TryRoom.DianePie(), dismisses the dialog and hides the top activity's banner.
            // A purchase holding only remove_ad changes nothing here, and two such products run
            // the block twice. A failed result clears scene_id.
            if (result.isSuccess) {
                for (PurchaseInfo purchase : purchases) {
                    if (purchase.isValid()) {
                        for (ProductConfig productConfig : purchase.getProductList()) {
                            if (!Objects.equals(productConfig.getCode(), "remove_ad")) {
                                SubscriptionPrefs.getInstance().putBoolean("unlock_all", true);
                                Context context = AppState.context;

                                TryRoom.DianePie();

                                dismiss();

                                Activity activity = ActivityHolder.getTopActivity();
                                if (activity != null) {
                                    IxtafenAd.hideBanner(activity);
                                }
                            }
                        }
                    }
                }
            } else {
                Analytics.setUserProperty("scene_id", null);
            }
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, String orderId, @NonNull List<PurchaseInfo> purchases) {
            if (result.isSuccess) {
                for (PurchaseInfo purchase : purchases) {
                    if (purchase.isValid()) {
                        for (ProductConfig productConfig : purchase.getProductList()) {
                            if (!Objects.equals(productConfig.getCode(), "remove_ad")) {
                                subscribed = true;
                            } else {
                                SubscriptionPrefs.getInstance().setNoDas();
                            }
                        }
                    }
                }
            }

            // Only a user-started restore writes unlock_all here. It writes false when nothing
            // matched, which can clear an earlier unlock. A restore ends at the first answer that
            // finds a purchase, else at the subscriptions' answer.
            if (subscribePending && (subscribed || "subs".equals(orderId))) {
                SubscriptionPrefs.getInstance().putBoolean("unlock_all", subscribed);
                if (subscribed) {
                    ClassLoaderUtil.showToast(App.getApp().getString(R.string.tip_subscribe_succeed));
                    subscribePending = false;
                    dismiss();
                } else {
                    ClassLoaderUtil.showToast(App.getApp().getString(R.string.tip_subscribe_fail));
                    subscribePending = false;
                }
            }


        }

        @Override
        public void onQueryOrderHistory(BillingEasyResult result, String code, List orders) {
            BillingCallbacks.onQueryOrderHistory(this, result, code, orders);
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> products) {
            if (!isShowing()) {
                return;
            }
            if (result.isSuccess) {
                for (ProductInfo product : products) {
                    if (product.getCode().equals("yearly")) {
                        if (yearPrice != null) {
                            yearPrice.setText(String.format(Locale.getDefault(), "%s/year", product.getPrice()));
                            yearTitle.setVisibility(View.VISIBLE);
                            yearPrice.setVisibility(View.VISIBLE);
                            yearProgress.setVisibility(View.GONE);
                        }
                    } else if (product.getCode().equals("monthly")) {
                        // yearPrice and monthPrice are assigned together in bindButtons, so this
                        // check also shows that the month views are bound.
                        if (yearPrice != null) {
                            monthPrice.setText(String.format(Locale.getDefault(), "%s/month", product.getPrice()));
                            monthTitle.setVisibility(View.VISIBLE);
                            monthPrice.setVisibility(View.VISIBLE);
                            monthProgress.setVisibility(View.GONE);
                        }
                    } else if (product.getCode().equals("yearly_discounted")) {
                    }
                }
            }
        }
    }
}
