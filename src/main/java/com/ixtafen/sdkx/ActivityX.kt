/*
 * Activity whose getResources returns a ResourcesX wrapping it, created lazily.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {

    private val resourcesX by lazy { ResourcesX(this) }
    override fun getResources(): Resources = resourcesX

}
