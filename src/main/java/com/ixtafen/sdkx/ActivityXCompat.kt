/*
 * AppCompatActivity variant whose getResources serves a ResourcesX that is created lazily on the
 * first call.
 */
package com.ixtafen.sdkx

import android.content.res.Resources

import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {

    private val resourcesX by lazy { ResourcesX(this) }
    override fun getResources(): Resources = resourcesX

}
