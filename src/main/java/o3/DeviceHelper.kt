/*
 * Answers layout questions about the device from the current resources configuration, so each
 * answer follows the latest rotation or screen change.
 */
package o3

import android.content.Context
import android.content.res.Configuration

object DeviceHelper {
    /**
     * Anything but landscape counts as portrait, including an undefined orientation.
     */
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Height of the system navigation bar in px, 0 when the system names none. */
    fun getNavigationBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension, and the next line turns
        // that into a height of 0.
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
