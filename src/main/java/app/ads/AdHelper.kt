/*
 * Supports the AppLovin MAX ad layer: builds Bundles from key/value pairs, sorts MAX errors into
 * two classes, converts MAX ads into the SDK's Ad model, and picks ad unit ids from the
 * "sdkX_initAdUnitIds" setting. Id selection works either by device RAM through findAdUnitIdsByRam
 * or by predicted country. A matching entry records its video, interstitial, banner and optional
 * splash ids through putSdkxValue before they are returned. If nothing matches, getAdUnitIds
 * rebuilds the list from the individually stored ids.
 */
package app.ads

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import app.locale.RegionUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.ads.getSdkxValue
import com.ixtafen.ads.isValidValue
import com.ixtafen.ads.putSdkxValue
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import java.io.Serializable
import kotlin.math.roundToInt

internal object AdHelper {
    /**
     * Maps MAX network display names to short network names for Ad; toSdkAd passes any name not
     * listed here through unchanged.
     */
    private val AD_NAME_MAP = mapOf("Unity Ads" to "unityads", "Pangle" to "toutiao", "ironSource" to "ironsrc",
        "Mintegral" to "mobvista")

    /**
     * Chooses the typed put call from the runtime type of each value, and sizes the Bundle to the
     * pair count. Branch order matters because a value is caught by the first type it matches, so
     * narrower types come first; an unsupported type throws IllegalArgumentException naming the
     * key.
     */
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
        val bundle = Bundle(pairs.size)
        for ((key, value) in pairs) {
            when (value) {
                // A null value is stored as a null String, so the key is still present.
                null -> bundle.putString(key, null)
                is Boolean -> bundle.putBoolean(key, value)
                is Byte -> bundle.putByte(key, value)
                is Char -> bundle.putChar(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Short -> bundle.putShort(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is Array<*> -> {
                    // Object arrays are stored according to their element type
                    val componentType = value::class.java.componentType!!
                    @Suppress("UNCHECKED_CAST")
                    when {
                        // String is tested before CharSequence because a String array also matches
                        // CharSequence; arrays of Serializable elements are stored whole as one
                        // Serializable, since Java arrays are serializable.
                        Parcelable::class.java.isAssignableFrom(componentType) ->
                            bundle.putParcelableArray(key, value as Array<Parcelable>)
                        String::class.java.isAssignableFrom(componentType) ->
                            bundle.putStringArray(key, value as Array<String>)
                        CharSequence::class.java.isAssignableFrom(componentType) ->
                            bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                        Serializable::class.java.isAssignableFrom(componentType) ->
                            bundle.putSerializable(key, value as Serializable)
                        else -> {
                            val canonicalName = componentType.canonicalName
                            throw IllegalArgumentException("Illegal value array type $canonicalName for key \"$key\"")
                        }
                    }
                }
                is Serializable -> bundle.putSerializable(key, value)
                is IBinder -> bundle.putBinder(key, value)
                is Size -> bundle.putSize(key, value)
                is SizeF -> bundle.putSizeF(key, value)
                else -> {
                    val canonicalName = value.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $canonicalName for key \"$key\"")
                }
            }
        }
        return bundle
    }

    /**
     * Returns 2 for MAX error codes -2051 and -1001, and 1 for every other code.
     */
    fun classifyError(error: MaxError): Int =
        if (error.code == -2051 || error.code == -1001) 2 else 1

    /**
     * Converts total device RAM from bytes to whole megabytes, e.g. 4,294,967,296 / 1024 / 1024 =
     * 4096 MB.
     */
    private fun getTotalMemoryMb(context: Context): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        val mb = memoryInfo.totalMem / 1024.0 / 1024.0
        return mb.roundToInt()
    }

    /**
     * Returns null only when the descriptor is missing or fails isValidValue. If the descriptor
     * contains "ram" anywhere, it is read as RAM tiers; otherwise it is a ";"-separated list of
     * "regions:video,interstitial,banner[,splash]" segments, and the first match wins.
     */
    fun getAdUnitIds(context: Context): List<String>? {
        val descriptor = "sdkX_initAdUnitIds"
        val idsDescriptor = getSdkxValue(descriptor).takeIf { it.isValidValue() }
        if (idsDescriptor != null) {
            if (idsDescriptor.contains("ram")) {
                val found = findAdUnitIdsByRam(context, idsDescriptor)
                if (found != null) {
                    return found
                }
            } else {
                // Read before any segment overwrites sdkX_splashId, so a three-id segment is
                // completed with the splash id that was stored earlier.
                val splashId = getSdkxValue("sdkX_splashId")
                val region = RegionUtils.getPredictionLocationCountryCode(context)
                val regionLowerCase = region.lowercase()
                idsDescriptor.split(";").forEach { idsDescriptor2 ->
                    val entries = idsDescriptor2.split(":")
                    // This is a substring match on the lowercased regions field: the segment
                    // "us,ca:v1,i1,b1" matches the country "CA" because "us,ca" contains "ca".
                    if (entries[0].lowercase().contains(regionLowerCase)) {
                        // Positions are fixed: 0 is video, 1 interstitial, 2 banner and the
                        // optional 3 is splash. A matching segment needs a ":" and at least three
                        // ids, or the indexing throws.
                        val adUnitIdList = entries[1].split(",").map { it.trim() }.toMutableList()
                        putSdkxValue("sdkX_videoId", adUnitIdList[0])
                        putSdkxValue("sdkX_interstitialId", adUnitIdList[1])
                        putSdkxValue("sdkX_bannerId", adUnitIdList[2])
                        if (adUnitIdList.size > 3) {
                            putSdkxValue("sdkX_splashId", adUnitIdList[3])
                        } else {
                            if (splashId.isValidValue()) {
                                adUnitIdList.add(splashId)
                            }
                        }
                        return adUnitIdList
                    }
                }
            }

            // Fallback when no segment matched: the list is built from the stored video,
            // interstitial and banner ids, with the splash id added only if it passes
            // isValidValue.
            val children = listOf(getSdkxValue("sdkX_videoId"),
                getSdkxValue("sdkX_interstitialId"),
                getSdkxValue("sdkX_bannerId")).toMutableList()
            val splashId = getSdkxValue("sdkX_splashId")
            if (splashId.isValidValue()) {
                children.add(splashId)
            }
            return children
        }

        return null
    }

    /**
     * Each segment has the form "ramNNNN:ids", and substring(3) drops the three-letter prefix to
     * get a megabyte limit. Segments are tried in order, and the first whose limit exceeds total
     * RAM wins. For example, "ram3000:a,b,c;ram6000:d,e,f" on a 4096 MB device skips the first
     * segment (4096 < 3000 is false) and returns d,e,f. Returns null when no limit exceeds the
     * device RAM.
     */
    private fun findAdUnitIdsByRam(context: Context, s: String): List<String>? {
        val splashId = getSdkxValue("sdkX_splashId")
        val totalMemoryMb = getTotalMemoryMb(context)
        s.split(";").forEach { segment ->
            val entries = segment.split(":")
            val minRam = entries[0].substring(3).toInt()
            if (totalMemoryMb < minRam) {
                val adUnitIdList = entries[1].split(",").map { it.trim() }.toMutableList()
                putSdkxValue("sdkX_videoId", adUnitIdList[0])
                putSdkxValue("sdkX_interstitialId", adUnitIdList[1])
                putSdkxValue("sdkX_bannerId", adUnitIdList[2])
                if (adUnitIdList.size > 3) {
                    putSdkxValue("sdkX_splashId", adUnitIdList[3])
                } else {
                    if (splashId.isValidValue()) {
                        adUnitIdList.add(splashId)
                    }
                }
                return adUnitIdList
            }
        }
        return null
    }

    /**
     * REWARDED_INTERSTITIAL maps to INTERSTITIAL rather than VIDEO, and unknown formats map to
     * OTHER; rawInfo keeps the original MAX ad.
     */
    fun toSdkAd(ad: MaxAd): Ad {
        val type = if (ad.format == MaxAdFormat.REWARDED) {
            AdType.VIDEO
        } else if (ad.format == MaxAdFormat.INTERSTITIAL || ad.format == MaxAdFormat.REWARDED_INTERSTITIAL) {
            AdType.INTERSTITIAL
        } else if (ad.format == MaxAdFormat.BANNER) {
            AdType.BANNER
        } else if (ad.format == MaxAdFormat.APP_OPEN) {
            AdType.SPLASH
        } else if (ad.format == MaxAdFormat.NATIVE) {
            AdType.NATIVE
        } else {
            AdType.OTHER
        }
        return Ad(type, AD_NAME_MAP[ad.networkName] ?: ad.networkName, ad.adUnitId, rawInfo = ad)
    }
}
