/*
 * Logs each event with its data in debug mode, then passes both unchanged to YfTracker.
 */
package com.ixtafen.service.core;

import java.util.Map;

import analytics.YfTracker;

/**
 * Reports the services' events to the data agent.
 */
public class EventReporter {
    public static void report(String event, Map<String, Object> data) {
        DebugLog.log("EventReporter", event + " " + data);
        YfTracker.trackEvent(event, data);
    }
}
