/*
 * Sends attribution events and ad revenue to the Adjust SDK through static methods that share one
 * pending-token list and an initialized flag. trackEvent hands tokens to SdkxTracker when
 * SdkAvailability reports SdkX. Otherwise it queues them until init() runs, but only if the app
 * config allows queueing, and sends them directly in every other case. init() builds the config,
 * registers a listener that copies attribution data into Analytics properties, starts the SDK, and
 * then replays and clears the queue.
 */
package analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.App;
import sdkcheck.SdkAvailability;

public class AdjustTracker {
    // events tracked before Adjust is initialized; replayed from init()
    private static List<String> pendingEvents = new ArrayList<>();
    /**
     * Only init() sets this flag, and nothing resets it, so once init() has run, later events are
     * never queued again.
     */
    private static boolean initialized = false;

    public static void init(Context context, String token, boolean logEnabled) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        // logEnabled selects both the sandbox environment and verbose logging; false means
        // production with the default log level.
        AdjustConfig config = new AdjustConfig(context, token, logEnabled ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (logEnabled) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        config.setFbAppId(App.getConfig().getFbAppId());
        config.setOnAttributionChangedListener((atr) -> onAttributionChanged(atr));
        Adjust.onCreate(config);
        // The flag is set before the replay so that each replayed trackEvent call goes straight to
        // Adjust instead of appending to the list being iterated.
        initialized = true;
        for (String e : pendingEvents) {
            trackEvent(e);
        }
        pendingEvents.clear();
    }

    private static void onAttributionChanged(AdjustAttribution attr) {
        Analytics.setProperty("adjust_tracker_name", attr.trackerName);
        Analytics.setProperty("adjust_id", Adjust.getAdid());
    }

    public static void trackEvent(String token) {
        // When hasIxtafenSdkX() is true, events go only to SdkxTracker and never reach the queue
        // or Adjust directly.
        if (SdkAvailability.hasIxtafenSdkX()) {
            SdkxTracker.trackAdjustEvent(token);
            return;
        }
        // Queueing needs both conditions; when canInitEvent() is false, events go to Adjust even
        // before init() has run.
        if (!initialized && App.getConfig().canInitEvent()) {
            pendingEvents.add(token);
        } else {
            AdjustEvent event = new AdjustEvent(token);
            Adjust.trackEvent(event);
        }
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void readImei() {
        AdjustImei.readImei();
    }

    public static void readOaid() {
        AdjustOaid.readOaid();
    }

    public static void trackAdRevenue(String source, double revenue,
                                      String networkName,
                                      String adUnitId, String adPlacement) {
        // Nothing is sent or logged while ad revenue tracking is off in the plugin config. The
        // currency is always USD, so a revenue of 0.0123 is reported as 0.0123 USD.
        if (App.getConfig().getPluginConfig().isAdRevenueTrackingEnabled()) {
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(source);
            adjustAdRevenue.setRevenue(revenue, "USD");
            adjustAdRevenue.setAdRevenueNetwork(networkName);
            adjustAdRevenue.setAdRevenueUnit(adUnitId);
            adjustAdRevenue.setAdRevenuePlacement(adPlacement);
            Adjust.trackAdRevenue(adjustAdRevenue);
            if (App.isDebug()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("source", source);
                map.put("revenue", revenue);
                map.put("currency", "USD");
                map.put("networkName", networkName);
                map.put("adUnitId", adUnitId);
                // Placement is the only optional key in the debug map; the other fields are put in
                // even when their value is null.
                if (adPlacement != null) {
                    map.put("placement", adPlacement);
                }
                IxtafenLog.logEvent("LTV(Max)", "AdRevenue", map);
            }
        }
    }

    /**
     * Unlike trackEvent, this method neither checks for SdkX nor queues before init. params must
     * be non-null, and entries whose value is null are dropped.
     */
    public static void trackEventWithParams(String token, Map<String, String> params) {
        AdjustEvent event = new AdjustEvent(token);
        for (String k : params.keySet()) {
            String v = params.get(k);
            if (v != null) {
                event.addCallbackParameter(k, v);
            }
        }

        // Debug builds only log a copy of the params, and other builds only send the event, so the
        // two branches never both run.
        if (!App.isDebug()) {
            Adjust.trackEvent(event);
        }
        if (App.isDebug()) {
            IxtafenLog.logEvent("LTV", token, new HashMap<>(params));
        }
    }
}
