/*
 * Reports events and user properties to the YF data agent, buffering them until its asynchronous
 * initialization succeeds. init() registers a callback whose onInitSuccess sets the shared flag,
 * replays queued events, flushes the three pending property maps and clears every buffer. Event
 * and property calls first check SdkAvailability and may go to SdkxTracker instead. Otherwise they
 * queue while the agent is uninitialized and the app config allows it, and call YFDataAgent
 * directly in every other case.
 */
package analytics;

import android.app.Activity;

import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.App;
import sdkcheck.SdkAvailability;

public class YfTracker {

    // data reported before the YF SDK is initialized; flushed in onInitSuccess()
    private static List<PendingEvent> pendingEvents = new ArrayList<>();
    /**
     * Buffered properties are merged with putAll, so a later value for the same key replaces an
     * earlier one: {"level":1} followed by {"level":3} flushes only level 3.
     */
    private static Map<String, Object> pendingUserSet = new HashMap<>();
    private static Map<String, Object> pendingUserAdd = new HashMap<>();
    private static Map<String, Object> pendingUserSetOnce = new HashMap<>();
    /**
     * Only onInitSuccess sets this flag, so after a failed init, data keeps queueing for as long
     * as canInitEvent() is true.
     */
    private static boolean initialized = false;

    public static void init(Activity activity, boolean debug) {
        YFDataAgent.setLogSwitch(debug);
        YFDataAgent.init(activity, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                // The flag is set first so that the replay calls below send directly instead of
                // queueing into the collections being read.
                YfTracker.initialized = true;
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
                for (PendingEvent p : YfTracker.pendingEvents) {
                    YfTracker.trackEvent(p.name, p.params);
                }
                // setUserSet and setUserSetOnce still check SdkAvailability first, so these
                // flushes can go to SdkxTracker; trackUserAdd makes no such check.
                YfTracker.setUserSet(pendingUserSet);
                YfTracker.trackUserAdd(pendingUserAdd);
                YfTracker.setUserSetOnce(pendingUserSetOnce);
                // The buffers are cleared only after every flush call has returned.
                pendingEvents.clear();
                pendingUserSet.clear();
                pendingUserAdd.clear();
                pendingUserSetOnce.clear();
            }

            @Override
            public void onInitFailed(String s) {
                // Failure is only logged; queued data stays buffered and the flag stays false.
                IxtafenLog.logSdkError("【一帆埋点】初始化失败");
            }
        });
    }

    public static void trackEvent(String name, Map<String, Object> params) {
        if (SdkAvailability.hasIxtafenSdkX()) {
            SdkxTracker.trackYfEvent(name, params);
            return;
        }
        if (!initialized && App.getConfig().canInitEvent()) {
            pendingEvents.add(new PendingEvent(name, params));
        } else {
            YFDataAgent.trackEvents(name, params);
        }
    }

    public static void setUserSet(Map<String, Object> params) {
        if (SdkAvailability.hasIxtafenSdkX()) {
            // SdkX takes properties one key at a time, so each map entry becomes a separate
            // setYfUserProperty call.
            for (String key : params.keySet()) {
                SdkxTracker.setYfUserProperty(key, params.get(key));
            }
            return;
        }
        if (!initialized && App.getConfig().canInitEvent()) {
            pendingUserSet.putAll(params);
        } else {
            YFDataAgent.trackUserSet(params);
        }
    }

    public static void trackUserAdd(Map<String, Object> params) {
        if (!initialized && App.getConfig().canInitEvent()) {
            pendingUserAdd.putAll(params);
        } else {
            YFDataAgent.trackUserAdd(params);
        }
    }

    public static void setUserSetOnce(Map<String, Object> params) {
        if (SdkAvailability.hasIxtafenSdkX()) {
            // On the SdkX path, set-once properties use the same per-key call as setUserSet.
            for (String key : params.keySet()) {
                SdkxTracker.setYfUserProperty(key, params.get(key));
            }
            return;
        }
        if (!initialized && App.getConfig().canInitEvent()) {
            pendingUserSetOnce.putAll(params);
        } else {
            YFDataAgent.trackUserSetOnce(params);
        }
    }

    /**
     * Holds one queued event. params is kept by reference, so later changes to the caller's map
     * change what is replayed.
     */
    private static class PendingEvent {
        public String name;
        public Map<String, Object> params;

        PendingEvent(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }
}
