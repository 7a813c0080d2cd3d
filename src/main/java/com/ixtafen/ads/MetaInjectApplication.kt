/*
 * Wraps an existing Application so that code using this object sees the wrapped app's context. Its
 * package manager adds an APP_STORE meta-data entry, taken from SdkX.channel, to every
 * ApplicationInfo it returns. Lifecycle calls and callback registrations are forwarded to the
 * wrapped app rather than handled by this instance.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import helpers.PackageManagerWrapper

/**
 * Lint's missing-super check is suppressed because each override forwards to the wrapped
 * Application instead of calling super.
 */
@SuppressLint("MissingSuperCall")
class MetaInjectApplication(private val application: Application) : Application() {
    init {
        // Uses the wrapped Application as the base context, so context lookups made through this
        // object reach it.
        attachBaseContext(application)
    }

    override fun getPackageManager(): PackageManager {
        val pm = super.getPackageManager()
        // A new wrapper is built on each call, around the base context's package manager.
        return AppStorePackageManager(pm)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        application.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        application.onCreate()
    }

    override fun onLowMemory() {
        application.onLowMemory()
    }

    override fun onTerminate() {
        application.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        application.onTrimMemory(level)
    }

    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callback)
    }

    override fun registerComponentCallbacks(callback: ComponentCallbacks) {
        application.registerComponentCallbacks(callback)
    }

    override fun registerOnProvideAssistDataListener(callback: OnProvideAssistDataListener) {
        application.registerOnProvideAssistDataListener(callback)
    }

    override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks) {
        application.unregisterActivityLifecycleCallbacks(callback)
    }

    override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
        application.unregisterComponentCallbacks(callback)
    }

    override fun unregisterOnProvideAssistDataListener(callback: OnProvideAssistDataListener) {
        application.unregisterOnProvideAssistDataListener(callback)
    }

    class AppStorePackageManager(pm: PackageManager) : PackageManagerWrapper(pm) {
        @Throws(PackageManager.NameNotFoundException::class)
        override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
            val applicationInfo = super.getApplicationInfo(packageName, flags)
            // Meta-data can be null when the manifest declares none, so a Bundle is created before
            // writing. An existing APP_STORE value is overwritten, and a NameNotFoundException
            // from the lookup passes through to the caller.
            if (applicationInfo.metaData == null) {
                applicationInfo.metaData = Bundle()
            }
            applicationInfo.metaData.putString("APP_STORE", SdkX.channel)
            return applicationInfo
        }
    }
}
