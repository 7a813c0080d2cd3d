/*
 * Shows a dialog whose message depends on whether the stored debug age is positive.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

private fun showAgeTip(it: View) {
    // The !! throws NullPointerException if loadAge returns null.
    val age = DebugSwitch.loadAge()!!.value
    if (age > 0) {
        AlertDialog.Builder(it.context)
            .setMessage("修改用户当前年龄")
            .show()
    } else {
        AlertDialog.Builder(it.context)
            .setMessage("未认证身份信息")
            .show()
    }
}
