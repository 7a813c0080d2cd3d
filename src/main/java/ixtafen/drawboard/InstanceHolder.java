/*
 * Lazily creates one shared InstanceHolder on getInstance(); clear() drops it so the next call
 * builds a new one.
 */
package ixtafen.drawboard;

public class InstanceHolder {
    private static InstanceHolder instance;

    public static InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }
}
