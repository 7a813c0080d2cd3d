/*
 * Runs SDK setup through AndroidX App Startup. create injects the Ads and SdkX components before
 * it initializes SdkX with the application context. It declares no dependencies, so no other
 * initializer has to run first.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

@InternalApi
class SdkXInitializer : Initializer<SdkXInitializer> {
    private fun init(context: Context) {
        injectAdsComponent(Ads)
        injectSdkXComponent(SdkX)
        // The cast assumes the application context is an Application; any other Context type would
        // throw here.
        SdkX.init(context.applicationContext as Application)
    }

    override fun create(context: Context): SdkXInitializer {
        init(context)
        return SdkXInitializer()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList<Class<out Initializer<*>>>()
    }
}
