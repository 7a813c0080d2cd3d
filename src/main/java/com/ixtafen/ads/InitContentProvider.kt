/*
 * Starts the Ads and SdkX components when the app process starts, relying on Android creating
 * registered content providers before Application.onCreate runs. The provider serves no data:
 * query, getType and insert return null, and delete and update report zero rows.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

@InternalApi
internal class InitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Ads is injected first, and SdkX is injected and then initialised with the application
        // context.
        injectAdsComponent(Ads)
        with(SdkX) {
            injectSdkXComponent(this)
            init(context!!.applicationContext as Application)
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
