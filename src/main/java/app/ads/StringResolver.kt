/*
 * Looks up string resources by name at runtime, in the package that owns the library's
 * dummy_string resource.
 */
package app.ads

import android.content.Context
import android.content.res.Resources

internal class StringResolver(context: Context) {
    private val resources: Resources = context.resources
    private val packageName: String = resources.getResourcePackageName(com.ixtafen.ads.R.string.dummy_string)

    fun getStringByName(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        // getIdentifier returns 0 for unknown names, so these give an empty string instead of an
        // exception.
        return if (id == 0) "" else resources.getString(id)
    }
}
