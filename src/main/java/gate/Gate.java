/*
 * Asks App's config on every call; nothing is cached here.
 */
package gate;

import app.App;

/** Whether the services may send their analytics events. */
public class Gate {
    public static boolean isEnabled() {
        return App.getConfig().canInitEvent();
    }
}
