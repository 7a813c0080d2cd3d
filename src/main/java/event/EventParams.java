/*
 * Builder collects pairs in its own HashMap, and build hands EventParams a fresh copy of that map.
 * Later puts on the builder therefore do not change params that were already built, and one
 * builder can build several snapshots.
 */
package event;

import java.util.HashMap;
import java.util.Map;

/** The values that go with an event message, built with EventParams.Builder. */
public class EventParams {
    private final Map<String, Object> values;

    private EventParams(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder put(String key, Object value) {
            // A repeated key keeps the last value put. HashMap also accepts null keys and null
            // values.
            values.put(key, value);
            return this;
        }

        public EventParams build() {
            return new EventParams(new HashMap<>(values));
        }
    }
}
