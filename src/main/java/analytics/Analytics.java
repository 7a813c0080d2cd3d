/*
 * Turns Bundle, Map, item and payment input into one String-to-Object map. Every path ends in the
 * private send, which is the only caller of EwEventSDK.logEvent. The short names log, setProperty
 * and setParam only forward to the fuller methods. User properties skip send and go straight to
 * EwEventSDK.setUserProperty. Both paths read the context from App at call time, so nothing is
 * queued for later.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.event.EwEventSDK;
import com.ixtafen.lib.event.info.PayEventInfo;

import java.util.HashMap;
import java.util.Map;

import app.App;

/**
 * The app's one analytics entry (also imported as s2., tracking. and
 * com.ixtafen.service.core.Analytics): every event and user property goes to the event SDK,
 * EwEventSDK, which adds the stored user properties and sends it on to the analytics channels.
 * Null parameter values are left out; a null property value clears the property (""). Nothing is
 * sent before App holds the application.
 */
public class Analytics {

    /**
     * Copies every Bundle key into the map, nulls included; send then drops the nulls, so a Bundle
     * holding only a=null arrives as an empty map. A null Bundle sends the event with no
     * parameters.
     */
    public static void logEvent(Context context, String event, Bundle params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
        }
        send(context, event, map);
    }

    public static void logEvent(String event, Bundle params) {
        logEvent(App.getContext(), event, params);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        send(App.getContext(), event, params);
    }

    /** An event about one item, such as a product code, with more parameters or null. */
    public static void logEvent(String event, String itemId, Map<String, ?> params) {
        // Works on a copy, so the caller's map never gains item_id. An item_id already in params
        // is overwritten by itemId, and a null itemId is then dropped by send.
        Map<String, Object> map = params == null ? new HashMap<>() : new HashMap<>(params);
        map.put("item_id", itemId);
        send(App.getContext(), event, map);
    }

    /** A payment event (pay_ok, pay_cancel ...) about a product and its order. */
    public static void logPayEvent(PayEventInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_id", info.getItemId());
        map.put("order_id", info.getOrderId());
        send(App.getContext(), info.getEventName(), map);
    }

    public static void log(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void setUserProperty(String name, String value) {
        Context context = App.getContext();
        if (context != null) {
            EwEventSDK.setUserProperty(context, name, value == null ? "" : value);
        }
    }

    public static void setProperty(String name, String value) {
        setUserProperty(name, value);
    }

    public static void setParam(String name, String value) {
        setUserProperty(name, value);
    }

    /**
     * Always builds a fresh map of only the non-null values, e.g. {a=1, b=null} becomes {a=1}; a
     * null params sends an empty map.
     */
    private static void send(Context context, String event, Map<String, ?> params) {
        if (context == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        EwEventSDK.logEvent(context, event, map);
    }
}
