/*
 * Guesses the user's country from telephony data, falling back to the locale.
 */
package app.locale

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object RegionUtils {
    /**
     * The user's likely country (ISO code): the SIM's, else the network's, else the locale's.
     */
    @JvmStatic
    fun getPredictionLocationCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty values are skipped, so a device without a SIM uses the network country, then the
        // locale's, and gets "" when all are empty. A missing telephony service yields nulls,
        // which are dropped.
        return listOfNotNull(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { it.isNotEmpty() }.orEmpty()
    }
}
