/*
 * Looks up ad unit codes in the SDK platform config by unit type (banner, interstitial or video)
 * and hands them to a caller's callback. Each getter passes the code of every matching unit seen
 * in allUnit, then passes null once if none matched.
 */
package com.ixtafen.lib.ui.console.helper

import com.ixtafen.easy.SDKEasy

object SdkEasyHelper {
    @JvmStatic
    fun getMaxBannerKey(function: (code: String?) -> Unit) {
        var result = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "banner") {
                function.invoke(it.code)
                result = true
            }
        }
        // The flag only records whether the callback already ran, so with several matching units
        // the callback runs several times and null is never sent.
        if (!result) {
            function.invoke(null)
        }
    }

    @JvmStatic
    fun getMaxInterstitialKey(function: (code: String?) -> Unit) {
        var result = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "interstitial") {
                function.invoke(it.code)
                result = true
            }
        }
        if (!result) {
            function.invoke(null)
        }
    }

    @JvmStatic
    fun getMaxVideoKey(function: (code: String?) -> Unit) {
        var result = false
        SDKEasy.getSdkPlatformConfig().allUnit {
            if (it.type == "video") {
                function.invoke(it.code)
                result = true
            }
        }
        if (!result) {
            function.invoke(null)
        }
    }
}
