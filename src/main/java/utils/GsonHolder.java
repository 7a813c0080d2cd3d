/*
 * get and getGson return the same instance, which is created once when the class is first loaded.
 */
package utils;

import com.google.gson.Gson;

/** One shared Gson instance. */
public class GsonHolder {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }

    public static Gson getGson() {
        return get();
    }
}
