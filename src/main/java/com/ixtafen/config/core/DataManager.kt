/*
 * Base class for per-source configuration managers. It picks a backing DataStore from the source
 * id, offers typed getters, and leaves the order in which a key is resolved to the subclass's
 * resolveValue. The typed getters pass the caller's default as a string and return it untouched
 * when the result is STATIC. Otherwise they decode the result, and fall back to the default if
 * decoding throws.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.Debugger
import com.ixtafen.debugger.DebuggerDataManager
import n1.DataStore
import n1.FirebaseStore
import n1.LocalStore
import n1.SdkxStore
import n1.UmengStore
import n1.YifanStore
import o1.RemoteSourceProvider
import o1.SystemProperties
import p1.ConfigEntry
import p1.ConfigValue
import p1.ForcedValue

abstract class DataManager(sid: Int) {
  companion object {
    /**
     * Read once when the companion initializes, so setting the property later has no effect in the
     * same process.
     */
    private val isDebugEnabled = SystemProperties.getBoolean("debug.ewanalytics.config")

    /**
     * The debug console pool, under config_ plus the key, is checked first; the system property
     * debug.ewanalytics.config.<key> is checked second. Blank values are skipped, and null means
     * no override. Example: with both set, the console value wins and is tagged FORCE_DEBUG.
     */
    fun findOverride(key: String): ConfigEntry? {
      if (Debugger.isEnabled) {
        val value = DebuggerDataManager.POOL.getInfo("config_" + key, true).stringValue()
        if (!value.isNullOrBlank()) {
          return ForcedValue(EwConfigSDK.ValueSource.FORCE_DEBUG, value)
        }
      }
      if (isDebugEnabled) {
        val value = SystemProperties.get("debug.ewanalytics.config." + key)?.takeIf { it.isNotBlank() }
        if (value != null) {
          return ForcedValue(EwConfigSDK.ValueSource.FORCE_ADB, value)
        }
      }
      return null
    }
  }
  // 未启用的远程来源改用本地来源(6)
  private val sourceId = when {
    sid == 1 && !RemoteSourceProvider.isFirebaseEnabled -> 6
    sid == 2 && !RemoteSourceProvider.isUmengEnabled -> 6
    sid == 3 && !RemoteSourceProvider.isYifanEnabled -> 6
    sid == 4 && !RemoteSourceProvider.isSdkxEnabled -> 6
    else -> sid
  }
  /**
   * Ids 1 to 4 pick their remote store, and any other id falls to LocalStore. Example: sid 2 with
   * Umeng disabled becomes 6 and reads locally.
   */
  protected val store: DataStore = when (sourceId) {
    1 -> FirebaseStore()
    2 -> UmengStore()
    3 -> YifanStore()
    4 -> SdkxStore()
    else -> LocalStore()
  }

  /**
   * defaultValue.toString() gives resolveValue a string form of the default. The STATIC check then
   * hands back the original typed default, so it never goes through the decoder.
   */
  private fun <T> getValueOrDefault(key: String, defaultValue: T, decoder: (ConfigValue) -> T): T {
    val valueInfo = resolveValue(key, defaultValue.toString())
    if (valueInfo.source == EwConfigSDK.ValueSource.STATIC) {
      return defaultValue
    }
    // If the decoder throws on a value it cannot convert, the caller gets the default instead of
    // an exception.
    return try {
      decoder(valueInfo)
    } catch (e: Exception) {
      defaultValue
    }
  }

  abstract fun resolveValue(key: String, defaultValue: String?): ConfigValue

  fun getBoolean(key: String, defaultValue: Boolean): Boolean {
    return getValueOrDefault(key, defaultValue) { it.asBoolean() }
  }

  fun getInt(key: String, defaultValue: Int): Int {
    return getValueOrDefault(key, defaultValue) { it.asInt() }
  }

  fun getString(key: String, defaultValue: String): String {
    return getValueOrDefault(key, defaultValue) { it.asString() }
  }

}
