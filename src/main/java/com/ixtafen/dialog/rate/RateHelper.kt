/*
 * Wraps ClassLoaderUtil checks and opens the store listing for this app's package name.
 */
package com.ixtafen.dialog.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import util.ClassLoaderUtil

/**
 * The rate dialog's helpers: the shared click debounce and class check, and opening the app's
 * store page (the store app, else the store's web page).
 */
object RateHelper {
    fun isFastClick(): Boolean = ClassLoaderUtil.isFastClick()

    /**
     * True when ClassLoaderUtil finds the named class.
     */
    fun isClassAvailable(name: String): Boolean = ClassLoaderUtil.findClass(name) != null

    fun openAppStore(activity: Activity) {
        val id = activity.packageName
        try {
            // The market: scheme needs an installed app that handles it; without one, the catch
            // opens the same listing over https.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
