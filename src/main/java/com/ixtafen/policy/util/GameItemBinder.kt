/*
 * Fills a list row with a play-time label and a yes or no value from the SDK's health-tip check.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R

private fun bindGameItem(it: View) {
    it.findViewById<TextView>(R.id.content).text = "处于可游戏时间(仅国内)"
    it.findViewById<TextView>(R.id.value).text =
        if (EwPolicySDK.isHealthTipAllowed(it.context)) "是" else "否"
}
