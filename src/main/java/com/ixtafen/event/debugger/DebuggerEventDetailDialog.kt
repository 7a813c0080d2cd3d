/*
 * Shows a dialog titled prefix plus suffix, listing the event time and then one name:value line
 * per parameter.
 */
package com.ixtafen.event.debugger

import android.content.Context
import androidx.appcompat.app.AlertDialog

class DebuggerEventDetailDialog(private val time: String, private val params: Map<String, Any>?, private val titlePrefix: String, private val titleSuffix: String): (Context) -> Unit {
    override fun invoke(context: Context) {
        val sb = StringBuilder().apply {
            append("时间")
            append("--")
            append(time)
            append('\n')
            append('\n')
        }
        params?.forEach { (name, value) ->
            sb.append(name).append(":").append(value).append('\n')
        }
        // The copied note is appended whenever params is non-null, even for an empty map; null
        // params give only the time line.
        params?.let {
            sb.append("(参数已复制)")
        }
        AlertDialog.Builder(context)
                .setTitle(titlePrefix + titleSuffix)
                .setMessage(sb.toString())
                .show()
    }
}
