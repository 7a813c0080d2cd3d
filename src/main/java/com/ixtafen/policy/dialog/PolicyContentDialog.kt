/*
 * Shows the policy text full screen in a WebView, with a close button. The builder reads optional
 * keys from the arguments bundle and applies each key that is present to a policy content builder
 * made by EwPolicySDK. Once these are applied, it calls setupContent, which renders the HTML. A
 * popup event is logged when the dialog is shown, and closing goes through the owning fragment
 * when one is set.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import policycontent.PolicyContentBuilder as PolicyProvider

class PolicyContentDialog private constructor(context: Context): Dialog(context, R.style.EwPolicyFullScreenDialog) {
    private var callback: PolicyDialogFragment? = null
    /**
     * One per dialog, and buildDialog configures it before setupContent calls build().
     */
    private val policyProvider: PolicyProvider = EwPolicySDK.createPolicyContentBuilder(context)

    private fun setupContent() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(::onCloseClick)
        // The built HTML is loaded as UTF-8 data with no base URL.
        findViewById<WebView>(R.id.ew_policy_content).loadDataWithBaseURL(null, policyProvider.build(), "text/html", "UTF-8", null)
    }

    private fun onCloseClick(view: View) {
        callback?.dismissSafely() ?: dismiss()
    }

    class PolicyContentBuilder(context: Context): BaseDialogBuilder(context, DialogEnum.policyContent) {
        /**
         * The event is logged only when dismiss is false, but base handling runs in both cases.
         */
        override fun onShow(dismiss: Boolean, dialog: Dialog) {
            if(!dismiss) {
                EwEventSDK.logEvent(context, "popup_window", mapOf("popup_id" to "PolicyContent"))
            }
            super.onShow(dismiss, dialog)
        }

        override fun buildDialog(bundle: Bundle): Dialog {
            return PolicyContentDialog(context).also {
                // Each setting is applied only if its key exists, so the getInt defaults matter
                // only when the stored value is not an Int.
                if(bundle.containsKey("PolicyTextColor")) {
                    it.policyProvider.setForeColor(bundle.getInt("PolicyTextColor", 0x3D3D3D))
                }
                if(bundle.containsKey("PolicyBgColor")) {
                    it.policyProvider.setBgColor(bundle.getInt("PolicyBgColor", Color.WHITE))
                }
                if(bundle.containsKey("PolicyAccount")) {
                    // The stored int is matched against each PolicyAccount's code, and an
                    // unmatched code leaves the account unset.
                    val account = bundle.getInt("PolicyAccount", 0).let { code ->
                        EwPolicySDK.PolicyAccount.values().find { it.code == code }
                    }
                    account?.let { acc -> it.policyProvider.setAccount(acc) }
                }
                // Both keys are required, and PolicyIsCNAccount falls back to false when it is
                // absent.
                if(bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
                    val account = bundle.getString("PolicyCustomAccount", "")
                    val email = bundle.getString("PolicyEmail", "")
                    val isCNAccount = bundle.getBoolean("PolicyIsCNAccount", false)
                    it.policyProvider.setCustomAccount(account, email, isCNAccount)
                }
                if(bundle.containsKey("PolicyContentType")){
                    it.policyProvider.setContentType(bundle.getInt("PolicyContentType", 1))
                }
                // This must come last because it builds the HTML from the settings applied above.
                it.setupContent()
            }
        }

        fun setContentType(type: Int) : PolicyContentBuilder = apply {
            // buildDialog reads this key back and passes it to the provider.
            args.putInt("PolicyContentType", type)
        }

        /**
         * Overridden so the method returns this subclass and calls can be chained.
         */
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): PolicyContentBuilder {
            super.setOnDismissListener(onDismissListener)
            return this
        }
    }
}
