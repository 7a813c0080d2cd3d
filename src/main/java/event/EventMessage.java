package event;

/** One message on the event bus: a namespace, an action and optional params. */
public class EventMessage {
    private final String nameSpace;
    private final String action;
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

    public String getExtra(String key) {
        return getString(key);
    }
}
