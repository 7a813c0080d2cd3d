/*
 * Shows a dialog saying the option lets users close the authentication window instead of being
 * forced through it.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

private fun showSkipAuthTip(it: View) {
    AlertDialog.Builder(it.context).setMessage("开启后，可以关闭实名认证窗口，不强制认证").show()
}
