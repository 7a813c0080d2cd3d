/*
 * Sends analytics events. Each method builds a fresh property map and logs it through
 * Analytics.logEvent. The three counting helpers share the event name counting and differ only in
 * the extra property next to target_key.
 */
package imageutil;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;

public class EventTracker {

    public static void countTarget(String target_key) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("target_key", target_key);
        Analytics.logEvent("counting", properties);
    }

    public static void countTargetAmount(String target_key, int amount) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("target_key", target_key);
        properties.put("amount", amount);
        Analytics.logEvent("counting", properties);
    }

    public static void countTargetId(String target_key, String id) {

        Map<String, Object> properties = new HashMap<>();
        properties.put("target_key", target_key);
        properties.put("target_id", id);
        Analytics.logEvent("counting", properties);
    }

    /**
     * Logs under the event name progre_completed, storing layer under the key layers and position
     * under pos.
     */
    public static void reportProgressCompleted(int time_cost, int layer, String position) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("time_cost", time_cost);
        properties.put("layers", layer);
        properties.put("pos", position);
        Analytics.logEvent("progre_completed", properties);
    }
}
