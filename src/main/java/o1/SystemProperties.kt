/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 */
package o1

/**
 * Reads Android system properties (set with "adb shell setprop"); null when unreadable.
 */
object SystemProperties {
    fun get(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }

    /**
     * A missing or null property gives false; only the text "true", in any letter case, gives
     * true.
     */
    fun getBoolean(key: String): Boolean = get(key).toBoolean()
}
