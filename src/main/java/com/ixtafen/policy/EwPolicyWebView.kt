/*
 * A WebView that reads policy page settings from XML attributes, feeds them into a policy content
 * builder and loads the resulting HTML. Both constructors pass their AttributeSet to
 * applyAttributes.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EwPolicyWebView : WebView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        applyAttributes(context, attrs, defStyle)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // With no attributes nothing is loaded.
        if (attrs == null) {
            return
        }
        // 获取自定义属性
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        // 获取自定义属性值
        val foreColor = a.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = a.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        val contentType = a.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        val builtPolicyAccountCode = a.getInt(
            R.styleable.EwPolicyWebView_policyAccount, 0
        )
        val builtPolicyAccount =
            EwPolicySDK.PolicyAccount.values().find { it.code == builtPolicyAccountCode }
        val policyAccount = a.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // When isCNAccount is unset, the account counts as Chinese unless a brief account
        // attribute is present.
        val isCNAccount: Boolean =
            if (a.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
                a.getBoolean(
                    R.styleable.EwPolicyWebView_isCNAccount, false
                )
            } else {
                !a.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
            }
        val email = a.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.createPolicyContentBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setContentType(if (contentType == 1) 1 else 2)
        // A built-in account wins; custom values apply only when both name and email are
        // non-empty, otherwise no account is set.
        if (builtPolicyAccount != null) {
            builder.setAccount(builtPolicyAccount)
        } else if (!policyAccount.isNullOrEmpty() && !email.isNullOrEmpty()) {
            builder.setCustomAccount(policyAccount, email, isCNAccount)
        }
        // The HTML is loaded 200 ms later on the view's message queue, with no base URL.
        postDelayed({
            loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null)
        }, 200)
        // The posted lambda holds only the builder, so recycling the typed array now does not
        // affect it.
        a.recycle()
    }
}
