/*
 * Reads and writes config values through PreferenceStore, using the store's name. load wraps any
 * stored string as a LOCAL_SAVED ConfigValue and returns null when nothing is stored. A subclass
 * that passes another name gets a separate store.
 */
package n1

import com.ixtafen.config.EwConfigSDK.ValueSource
import p1.ConfigValue
import storage.PreferenceStore

/**
 * Values kept on the device (SharedPreferences); a stored value loads as the last used one.
 */
open class LocalStore(override val name: String = "ew_config") : DataStore {
    override fun load(key: String): ConfigValue? =
        PreferenceStore.read(key, name)?.let { ConfigValue(ValueSource.LOCAL_SAVED, it) }

    override fun save(key: String, value: ConfigValue, persist: Boolean) {
        if (persist) {
            PreferenceStore.write(key, value.asString(), name)
        }
    }
}
