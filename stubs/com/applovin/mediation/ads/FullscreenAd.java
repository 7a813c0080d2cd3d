// Part of the AppLovin MAX stand-in: loading and showing of the full-screen formats. A load fills
// at once (on the main thread); a show puts a full-screen dialog with the word "Ad" and a Close
// button over the activity; tapping "Ad" is a click, closing hides the ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Every load here fills at once and none fails, so onAdLoadFailed is never called; the real SDK
 * fetches ads over the network and can report a failed load.
 */
abstract class FullscreenAd {
    private static Activity resumedActivity;
    private static boolean tracking;

    final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAdFormat format;
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private StandInAd ready;
    private boolean loading;
    private boolean showing;

    FullscreenAd(MaxAdFormat format, String adUnitId, Context context) {
        this.format = format;
        this.adUnitId = adUnitId;
        if (context instanceof Activity) resumedActivity = (Activity) context;
        trackActivities((Application) context.getApplicationContext());
    }

    /** The app-open format shows over whichever activity is resumed. */
    private static synchronized void trackActivities(Application application) {
        if (tracking) return;
        tracking = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) { resumedActivity = a; }
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) { if (resumedActivity == a) resumedActivity = null; }
        });
    }

    static Activity resumedActivity() {
        return resumedActivity;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setRequestListener(MaxAdRequestListener listener) {
        requestListener = listener;
    }

    public boolean isReady() {
        return ready != null;
    }

    public void loadAd() {
        if (loading || ready != null) return;
        loading = true;
        main.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            loading = false;
            ready = new StandInAd(format, adUnitId);
            if (listener != null) listener.onAdLoaded(ready);
        });
    }

    void show(Activity activity) {
        StandInAd ad = ready;
        if (ad == null || showing || activity == null) {
            main.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad != null ? ad : new StandInAd(format, adUnitId),
                        StandInAd.error(-23, "Ad not ready or already showing"));
            });
            return;
        }
        ready = null;
        showing = true;
        main.post(() -> present(activity, ad));
    }

    /** Called when the ad closes, before onAdHidden. */
    void onClosing(StandInAd ad) {
    }

    private void present(Activity activity, StandInAd ad) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(30, 60, 110));
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextSize(48);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(ad);
        });
        root.addView(text, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            showing = false;
            onClosing(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
        dialog.show();
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
