/*
 * Fills a list row's two text views: a fixed label, and a Chinese name for the SDK's current
 * authentication mode.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R

private fun bindAuthItem(it: View) {
    val context = it.context
    val authMode = EwPolicySDK.getAuthMode(context)
    it.findViewById<TextView>(R.id.content).text = "实名认证(点击调用)"
    // This when has no else branch, so it covers every AuthMode value, and adding a mode makes
    // this fail to compile until it is handled here.
    it.findViewById<TextView>(R.id.value).text = when (authMode) {
        EwPolicySDK.AuthMode.UnAuth -> "未认证"
        EwPolicySDK.AuthMode.SkippedAuth -> "已跳过认证"
        EwPolicySDK.AuthMode.LocalIDCardNoAuth -> "身份证简单校验"
        EwPolicySDK.AuthMode.ServiceAutoPassAuth -> "服务器假验证"
        EwPolicySDK.AuthMode.DatabaseCompareAuth -> "数据库对比验证"
        EwPolicySDK.AuthMode.RealAuth -> "已联网实名验证"
    }
}
