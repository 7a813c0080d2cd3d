/*
 * Fills a list row with a privacy-terms label and an agreed or not-agreed value, using the Boolean
 * that the SDK's initialize returns; initialize therefore runs on every bind.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R

private fun bindPolicyItem(it: View) {
    val context = it.context
    val hasAgreedProtocol = EwPolicySDK.initialize(context)
    it.findViewById<TextView>(R.id.content).text = "隐私条款"
    it.findViewById<TextView>(R.id.value).text = if (hasAgreedProtocol) "已同意" else "暂未同意"
}
