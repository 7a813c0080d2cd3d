/*
 * Fixes the third EventMessage constructor argument to null, so each event starts with only its
 * namespace and action.
 */
package analytics;

import event.EventMessage;

/** An event message built before it is posted (EventReporter.post). */
public class AnalyticsEvent extends EventMessage {
    public AnalyticsEvent(String nameSpace, String action) {
        super(nameSpace, action, null);
    }
}
