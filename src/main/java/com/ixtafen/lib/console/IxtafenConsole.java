/*
 * A static registry where SDK parts register debug-console entries: check lists are appended,
 * while services, plugins and switches are keyed by name.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's debug console: the parts of the SDK register their status services, check lists,
 * tool plugins and switches here (debug builds only). Each name keeps the last registration.
 */
public class IxtafenConsole {
    /**
     * A list, not a map: registering the same CheckImp twice keeps both entries, in registration
     * order.
     */
    private static final List<CheckImp> checkLists = new CopyOnWriteArrayList<>();
    /**
     * ConcurrentHashMap allows concurrent registration but throws NullPointerException for a null
     * name or value.
     */
    private static final Map<String, ServiceImp> services = new ConcurrentHashMap<>();
    private static final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private static final Map<String, SwitchCallback> switches = new ConcurrentHashMap<>();

    /**
     * Pairs a plugin's icon resource id with its activity class, stored together under the plugin
     * name.
     */
    private static class Plugin {
        final int iconRes;
        final Class<?> activityClass;

        Plugin(int iconRes, Class<?> activityClass) {
            this.iconRes = iconRes;
            this.activityClass = activityClass;
        }
    }

    public static void registerCheckList(CheckImp checkImp) {
        checkLists.add(checkImp);
    }

    public static void registerService(String name, ServiceImp serviceImp) {
        services.put(name, serviceImp);
    }

    public static void registerPlugin(String name, int iconRes, Class<?> activityClass) {
        plugins.put(name, new Plugin(iconRes, activityClass));
    }

    public static void registerSwitch(String name, SwitchCallback callback) {
        switches.put(name, callback);
    }
}
