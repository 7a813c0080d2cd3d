/*
 * Clears or writes PreferenceStore's stores without holding an instance.
 */
package storage;

/** Static shortcuts on the stores of PreferenceStore. */
public class Prefs {
    public static void clear(String store) {
        // Empties the whole named store, every key in it.
        PreferenceStore.open(store).edit().clear().apply();
    }

    public static void putString(String key, String value) {
        PreferenceStore.putString(key, value);
    }
}
