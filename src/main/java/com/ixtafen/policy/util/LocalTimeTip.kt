/*
 * Shows a dialog that explains what turning on the local-time option allows.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

private fun showLocalTimeTip(it: View) {
    AlertDialog.Builder(it.context).setMessage("开启后，可修改本地时间，进行签到，获取体力，提前更新素材等").show()
}
