/*
 * EventReporter.post calls onGetNameSpace for every message and delivers the message when the
 * returned name equals the message's namespace.
 */
package event;

/** Registered with EventReporter; gets every message sent to its namespace. */
public abstract class EventReceiver {
    public abstract String onGetNameSpace();

    public abstract void onReceive(EventMessage message);
}
