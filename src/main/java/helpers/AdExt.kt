/*
 * Both functions forward to AdHelper unchanged, and internal keeps them inside this module.
 */
package helpers

import app.ads.AdHelper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.ixtafen.sdkx.Ad

// The forms in which the MAX ad wrappers call AdHelper's conversions.

internal fun MaxAd.toSdkAd(): Ad = AdHelper.toSdkAd(this)

internal fun classifyError(error: MaxError): Int = AdHelper.classifyError(error)
