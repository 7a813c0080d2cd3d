// Stand-in for the AppLovin MAX banner view (com.applovin.mediation.ads.MaxAdView): a load fills at
// once (on the main thread) and shows a plain strip with the word "Ad"; each fill shown in a
// layout is an impression, paid through the revenue listener; tapping the strip is a click.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private StandInAd ad;
    /**
     * This flag is never read, so the banner only fills when loadAd is called, unlike MAX, whose
     * banner refreshes on its own until stopAutoRefresh.
     */
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.rgb(30, 60, 110));
        addView(text, new LayoutParams(-1, -1));
        text.setVisibility(INVISIBLE);
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    /**
     * Extra parameters are stored but never read in this stub, unlike MAX, where they shape the
     * banner request.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setRequestListener(MaxAdRequestListener listener) {
        requestListener = listener;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        main.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            ad = new StandInAd(MaxAdFormat.BANNER, adUnitId);
            getChildAt(0).setVisibility(VISIBLE);
            if (listener != null) listener.onAdLoaded(ad);
            if (getParent() != null && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        ad = null;
    }
}
