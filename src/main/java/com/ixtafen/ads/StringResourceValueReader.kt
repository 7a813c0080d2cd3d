/*
 * Looks up a string resource by name at run time in the package that owns R.string.dummy_string,
 * returning an empty string when no such resource exists.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.res.Resources

internal class StringResourceValueReader(context: Context) {
    private val resources: Resources = context.resources
    private val packageName: String = resources.getResourcePackageName(R.string.dummy_string)
    fun getString(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) {
            ""
        } else resources.getString(id)
    }
}
