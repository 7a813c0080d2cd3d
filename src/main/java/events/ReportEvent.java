/*
 * Creates an EventMessage without params, so get and getString return null until setParams
 * supplies values.
 */
package events;

import event.EventMessage;

/** An event message for EventReporter.report. */
public class ReportEvent extends EventMessage {
    public ReportEvent(String nameSpace, String action) {
        super(nameSpace, action, null);
    }
}
