/*
 * A process-wide static list of receivers is shared by every overload. Each report, post,
 * sendEvent and logEvent form builds an EventMessage and ends in post(EventMessage), which calls
 * each matching receiver synchronously. reportEvent and reportUserProperty also add a "count"
 * entry to the params.
 */
package events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import event.EventMessage;
import event.EventParams;
import event.EventReceiver;

/**
 * The in-process event bus. Receivers register for a namespace ("main", "space_main", "login" ...)
 * and get, on the sender's thread, every message sent to it. All the send forms below are the
 * same operation; a form without an action uses the event name as namespace and action.
 */
public class EventReporter {
    /**
     * A CopyOnWriteArrayList lets post iterate over a snapshot, so registering or unregistering
     * during a delivery does not disturb the loop in progress.
     */
    private static final List<EventReceiver> receivers = new CopyOnWriteArrayList<>();

    public static void register(EventReceiver receiver) {
        // The contains check uses equals, so a receiver that is already present is not added twice
        // and gets each message only once.
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void unregister(EventReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void post(EventMessage message) {
        for (EventReceiver receiver : receivers) {
            // The message namespace is the receiver of equals, so a null namespace throws here. A
            // receiver that returns null never matches.
            if (message.getNameSpace().equals(receiver.onGetNameSpace())) {
                // The receiver runs on the caller's thread before post returns. If it throws, the
                // receivers later in the list do not get the message.
                receiver.onReceive(message);
            }
        }
    }

    public static void report(EventMessage message) {
        post(message);
    }

    public static void report(String nameSpace, String action, EventParams params) {
        post(new EventMessage(nameSpace, action, params));
    }

    public static void report(String nameSpace, String action) {
        report(nameSpace, action, null);
    }

    /**
     * For example, report("login", params) sends a message whose namespace and action are both
     * "login".
     */
    public static void report(String event, EventParams params) {
        report(event, event, params);
    }

    public static void post(String nameSpace, String action) {
        report(nameSpace, action, null);
    }

    public static void sendEvent(String nameSpace, String action) {
        report(nameSpace, action, null);
    }

    public static void sendEventWithData(String nameSpace, String action, EventParams data) {
        report(nameSpace, action, data);
    }

    public static void logEvent(String nameSpace, String action) {
        report(nameSpace, action, null);
    }

    public static void logEventWithParams(String nameSpace, String action, EventParams params) {
        report(nameSpace, action, params);
    }

    /** An analytics event and the number of channels that sent it. */
    public static void reportEvent(String event, Map<String, ?> params, int count) {
        // "count" is put first, so a "count" key in params overwrites it. For example,
        // reportEvent("ad_show", {ad_id=7}, 2) posts namespace and action "ad_show" with count=2
        // and ad_id=7. A null map throws at entrySet.
        EventParams.Builder builder = new EventParams.Builder().put("count", count);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            builder.put(entry.getKey(), entry.getValue());
        }
        report(event, builder.build());
    }

    /** A user property and the number of channels that set it. */
    public static void reportUserProperty(String name, String value, int count) {
        // For example, reportUserProperty("tier", "gold", 3) posts namespace and action "tier"
        // with value="gold" and count=3.
        report(name, new EventParams.Builder().put("value", value).put("count", count).build());
    }
}
