// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust; the app calls members of both its v4 and v5
// forms): once started with a config it has an adid and an organic attribution, which it reports on
// the main thread; what the app tracks is kept in the order sent, as the server would receive it.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Object> sent = new ArrayList<>();
    private static final List<Runnable> whenStarted = new ArrayList<>();
    private static final AdjustInstance defaultInstance = new AdjustInstance();
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;
    private static boolean resumed;

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (config != null) return;
        config = adjustConfig;
        // Here the adid is a random hex string made at once. The Adjust SDK gets its adid from the
        // Adjust server after the first session.
        adid = UUID.randomUUID().toString().replace("-", "");
        attribution = new AdjustAttribution("Organic", adjustConfig.defaultTracker != null ? adjustConfig.defaultTracker : "Organic");
        main.post(() -> {
            if (config.attributionListener != null) config.attributionListener.onAttributionChanged(attribution);
            List<Runnable> pending;
            synchronized (Adjust.class) {
                pending = new ArrayList<>(whenStarted);
                whenStarted.clear();
            }
            for (Runnable r : pending) r.run();
        });
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        initSdk(adjustConfig);
    }

    public static void onResume() {
        // Only sets a flag. The SDK's onResume also resumes session tracking and sending.
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        // Only kept in this list. The SDK queues each event and sends it to the Adjust server.
        sent.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue revenue) {
        sent.add(revenue);
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        sent.add(sharing);
    }

    /** What has been tracked so far, oldest first. */
    public static synchronized List<Object> getSent() {
        return new ArrayList<>(sent);
    }

    public static String getAdid() {
        return adid;
    }

    public static synchronized void getAdid(OnAdidReadListener listener) {
        whenStarted(() -> listener.onAdidRead(adid));
    }

    public static synchronized void getAttribution(OnAttributionReadListener listener) {
        whenStarted(() -> listener.onAttributionRead(attribution));
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    private static void whenStarted(Runnable r) {
        if (config == null) whenStarted.add(r);
        else main.post(r);
    }

    static synchronized void referrer(String referrer) {
        sent.add("referrer:" + referrer);
    }
}
