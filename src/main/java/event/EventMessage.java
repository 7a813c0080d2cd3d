/*
 * Carries one bus message from EventReporter to its receivers. The namespace decides which
 * receivers get it, the action says what happened, and the params answer key lookups. Every lookup
 * returns null when no params are set.
 */
package event;

/** One message on the event bus: a namespace, an action and optional params. */
public class EventMessage {
    private final String nameSpace;
    private final String action;
    /**
     * The field is not final, so setParams can replace it after construction. A null value is
     * allowed, and get and getString then return null.
     */
    private EventParams params;

    public EventMessage(String nameSpace, String action, EventParams params) {
        this.nameSpace = nameSpace;
        this.action = action;
        this.params = params;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getAction() {
        return action;
    }

    public void setParams(EventParams params) {
        this.params = params;
    }

    /** The value under key as text, or null when there is none. */
    public String getString(String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? null : value.toString();
    }

    /** The value under key as it was put (an Intent, a number ...), or null when there is none. */
    public Object get(String key) {
        return params == null ? null : params.get(key);
    }

    /**
     * Gives the same result as getString: an Integer 3 put under the key comes back as "3".
     */
    public String getExtra(String key) {
        return getString(key);
    }
}
