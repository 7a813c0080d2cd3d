/*
 * Shows a modal confirmation after the user declines the privacy policy, with back and exit
 * buttons. The title, message and button texts depend on a publish area value. The builder keeps
 * its PolicyListener and URLSpan mapper in slots 2 and 3 of dialogType.args across saveState and
 * restoreState. buildDialog fixes the publish area in the bundle and installs a click handler, and
 * the dialog dismisses only when that handler returns true. Back shows a new private policy dialog
 * with the same listener, mapper and bundle, while exit notifies the listener and clears the args.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import listener.PolicyClickHandler
import app.policy.PolicyListener

class PrivacyPolicyExitDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var callback: PolicyDialogFragment? = null
    /**
     * Defaults to the SDK version, and buildDialog may replace it from the bundle before
     * setupViews reads it.
     */
    private var publishArea: Int = EwPolicySDK.getVersion()
    private var clickHandler:PolicyClickHandler? = null

    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        // Only 1 selects the plain strings, and any other value, such as 2, selects the _gp
        // variants.
        val isGlobal = publishArea == 1
        findViewById<TextView>(R.id.ew_exit_confirm_title).setText(if(isGlobal) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        findViewById<TextView>(R.id.ew_exit_confirm_desc).setText(if(isGlobal) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)
        findViewById<TextView>(R.id.ew_policy_back).setText(if(isGlobal) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        findViewById<TextView>(R.id.ew_policy_exit).setText(if(isGlobal) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)
        findViewById<View?>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // All key events are consumed and outside touches are ignored, so only the two buttons
        // close the dialog.
        setOnKeyListener { dialog, keyCode, event -> true }
    }

    override fun onClick(v: View?) {
        // With no handler the comparison is false, so the dialog stays open.
        if(clickHandler?.onClick(v) == true) {
            callback?.dismissSafely()?:dismiss()
        }
    }

    class PrivacyPolicyBuilder(context: Context): BaseDialogBuilder(context, DialogEnum.exitConfirmPolicy) {
        private var exitListener: PolicyListener? = null
        private var urlSpanMapper: ((URLSpan)-> URLSpan)? = null


        override fun saveState(): Bundle {
            dialogType.args[2] = exitListener
            dialogType.args[3] = urlSpanMapper
            return super.saveState()
        }

        /**
         * A null or mismatched slot is skipped, so the matching field keeps its current value.
         */
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogType.args[2] as? PolicyListener)?.let {setExitListener(it) }
            (dialogType.args[3] as? ((URLSpan)-> URLSpan))?.let { setUrlSpanMapper(it) }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): PrivacyPolicyExitDialog {
            val exitListener = exitListener
            val urlSpanMapper = urlSpanMapper
            return PrivacyPolicyExitDialog(context).also {
                it.callback = fragment
                // When the key is absent, the current area is written into the bundle, so the
                // bundle the back button passes on carries it.
                if(bundle.containsKey("PublishArea")) {
                    it.publishArea = bundle.getInt("PublishArea", EwPolicySDK.getVersion())
                } else {
                    bundle.putInt("PublishArea", it.publishArea)
                }

                it.clickHandler = object: PolicyClickHandler {
                    override fun onClick(v: View?): Boolean {
                        when (v?.id) {
                            R.id.ew_policy_exit -> {
                                exitListener?.onExit()
                                // Clearing the array drops the parked listener and mapper, so a
                                // later restoreState restores nothing.
                                dialogType.args.fill(null)
                                DialogEnum.privatePolicy.showing = false
                            }
                            R.id.ew_policy_back -> {
                                // Clears the privatePolicy showing flag before building a new
                                // private policy dialog from the same bundle.
                                DialogEnum.privatePolicy.showing = false
                                PrivatePolicyDialog.Builder(context).apply {
                                    exitListener?.let { setListener(it) }
                                    urlSpanMapper?.let { setUrlSpanMapper(it) }
                                }.withArgs(bundle).show()
                            }
                        }
                        // This always returns true, so every click dismisses the dialog, including
                        // clicks on ids that match neither branch.
                        return true
                    }

                }
                it.setupViews()
            }
        }

        fun setExitListener(exitListener: PolicyListener?): PrivacyPolicyBuilder {
            this.exitListener = exitListener
            return this
        }

        fun setUrlSpanMapper(urlSpanMapper: ((URLSpan) -> URLSpan)?): PrivacyPolicyBuilder {
            this.urlSpanMapper = urlSpanMapper
            return this
        }
    }
}
