/*
 * Routes configuration lookups to one of four source entries, each of which reads through its own
 * DataManager. The object picks a current entry from RemoteSourceProvider.current() when it
 * initializes, and its static getters forward to that entry. Each entry reads through
 * dataManagerOrFallback. Nothing here assigns dataManager, so in practice each entry uses a
 * DefaultDataManager built from its code. ValueSource tags each resolved value with its origin,
 * which the managers and debugger screens use to pick defaults and labels.
 */
package com.ixtafen.config

import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.DefaultDataManager
import k1.ListenerStub
import k1.ReporterStub
import m1.ValueCache
import o1.RemoteSourceProvider
import p1.ConfigValue

/**
 * 管理多个远程配置源，并提供统一的配置取值入口。
 */
object EwConfigSDK {

    /**
     * The code becomes the DataManager source id: 1 to 4 select the matching store, and
     * DataManager swaps in the local store when that source is disabled.
     */
    enum class RemoteSource(private val code: Int) {
        FIREBASE(1),
        UMENG(2),
        YIFAN(3),
        SDKX(4),;

        private var dataManager: DataManager? = null

        private var cache = ValueCache<Any>()

        /**
         * Built once per entry when the enum initializes, and it reads RemoteSourceProvider flags
         * at that moment, so a source disabled then stays on the local store for the life of the
         * process.
         */
        private val fallback = DefaultDataManager(code)

        /**
         * Returns the assigned manager when one is set and the per-entry fallback otherwise, so
         * lookups never get null.
         */
        val dataManagerOrFallback: DataManager
            get() = dataManager ?: fallback

        fun getBoolean(
          key: String,
          defaultValue: Boolean
        ): Boolean =
          dataManagerOrFallback.getBoolean(key, defaultValue)

        fun getString(
          key: String,
          defaultValue: String
        ): String =
          dataManagerOrFallback.getString(key, defaultValue)

        fun getInt(
          key: String,
          defaultValue: Int
        ): Int =
          dataManagerOrFallback.getInt(key, defaultValue)

        /**
         * A null default is passed, so a key with no override and no stored value resolves to a
         * STATIC entry carrying null.
         */
        fun getValueInfo(key: String): ConfigValue =
          dataManagerOrFallback.resolveValue(key, null)

    }

    /**
     * Entries run from code 0 to 9; DefaultDataManager and the debugger dialogs switch over every
     * entry, so a new entry needs a label in each of those when expressions.
     */
    enum class ValueSource(
      val code: Int,
      private val isSecure: Boolean,
    ) {
        /**
         * 应用内默认值
         */
        STATIC(0, true),
        /**
         * 应用内默认使用值
         */
        STATIC_FOR_USE(1, true),
        /**
         * 本地配置值
         */
        LOCAL_CONFIG(2, true),
        /**
         * 本地记录（上次使用值）
         */
        LOCAL_SAVED(3, true),
        /**
         * 服务器返回值
         */
        REMOTE(4, true),
        /**
         * 服务器条件匹配值
         */
        CONDITION(5, false),
        /**
         * 应用内限定值
         */
        FORCE_APP(6, true),
        /**
         * 服务器限定值
         */
        FORCE_REMOTE(7, true),
        /**
         * ADB 限定值
         */
        FORCE_ADB(8, false),
        /**
         * 调试限定值
         */
        FORCE_DEBUG(9, false),
        ;
    }
  private val firebaseSource = RemoteSource.FIREBASE
  @JvmStatic
  val umengSource = RemoteSource.UMENG
  private val yifanSource = RemoteSource.YIFAN
  private val sdkxSource = RemoteSource.SDKX

  /**
   * Fixed when the object initializes, and nothing here reassigns it, so every top-level getter
   * uses the entry chosen at that point.
   */
  private var currentSource = RemoteSourceProvider.current()

  @JvmStatic
  fun getConfigValue(key: String): ConfigValue = currentSource.getValueInfo(key)

  @JvmStatic
  fun getBoolean(key: String, defaultValue: Boolean): Boolean = currentSource.getBoolean(key, defaultValue)

  @JvmStatic
  fun getReporterStub(): ReporterStub? {
    return null
  }

  @JvmStatic
  fun getListenerStub(): ListenerStub? {
    return null
  }
}
