/*
 * Singleton that answers named-value lookups, reading each as a user property from EwEventSDK
 * while remote lookup is on and returning null otherwise. It also holds an analytics provider
 * reference and enums naming remote sources, value origins and analytics platforms.
 */
package com.ixtafen.remote_config

import analytics.AnalyticsProvider
import com.ixtafen.event.EwEventSDK

object EwAnalyticsSDK {

    private var analytics: AnalyticsProvider? = null
    private var useRemote = true

    fun getAnalytics(): AnalyticsProvider? {
        return analytics
    }

    @JvmStatic
    fun getValue(name: String): String? {
        return selectValue(null) {EwEventSDK.getUserProperty(name)}
    }

    // Uses the remote value when enabled, otherwise the static fallback
    private fun <T> selectValue(staticV: T, remoteValue: () -> T): T {
        return if (useRemote) remoteValue() else staticV
    }

    enum class RemoteSource{
        FIREBASE,
        UMENG,
        YIFAN,
        CONFIG_JSON_notSupportYet,
        CUSTOM
    }

    enum class ValueSource{
        STATIC,
        LOCAL,
        REMOTE
    }

    enum class AnalyticsPlatform{
        FIREBASE,
        UMENG,
        YIFAN
    }
}
