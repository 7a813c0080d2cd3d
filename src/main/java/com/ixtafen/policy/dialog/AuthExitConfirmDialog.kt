/*
 * Shows a modal confirmation when the user backs out of real-name authentication, offering to
 * continue or to exit. The builder keeps its exit listener and real-name callback in slots 2 and 3
 * of dialogType.args, writing them in saveState and reading them back in restoreState before the
 * base builder runs. buildDialog hands the dialog a click listener. Each click runs that listener
 * first and then dismisses the dialog. Continue shows a new real-name dialog from the same bundle,
 * and exit notifies the listener and clears the shared args.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import listener.RealNameCallback
import listener.ExitListener

class AuthExitConfirmDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var callback:PolicyDialogFragment? = null
    private var clickListener:View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View?>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consuming every key, back included, and blocking outside-touch cancel means only the two
        // buttons close the dialog.
        setOnKeyListener { dialog, keyCode, event -> true }
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
        // dismiss() runs when there is no owning fragment or when dismissSafely yields null.
        callback?.dismissSafely()?:dismiss()
    }

    class AuthExitBuilder(context: Context): BaseDialogBuilder(context, DialogEnum.exitConfirm) {
        private var exitListener: ExitListener? = null
        private var realNameCallback: RealNameCallback? = null

        override fun saveState(): Bundle {
            // The listener objects go into the enum's shared args array rather than the returned
            // Bundle, and restoreState reads the same slots.
            dialogType.args[2] = exitListener
            dialogType.args[3] = realNameCallback
            return super.saveState()
        }

        /**
         * The as? casts mean a null or mismatched slot leaves the builder's field unchanged.
         */
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogType.args[2] as? ExitListener)?.let { setExitListener(it) }
            (dialogType.args[3] as? RealNameCallback)?.let { setRealNameCallback(it) }
            return super.restoreState(bundle)
        }

        override fun buildDialog(bundle: Bundle): AuthExitConfirmDialog {
            // Copied to a local so the click lambda keeps the listener set at build time.
            val exitListener = exitListener
            val clickListener = View.OnClickListener {
                when(it?.id) {
                    R.id.ew_policy_continue -> {
                        // Clears the realNameAuth showing flag, then builds a real-name dialog
                        // with the same listener, callback and arguments.
                        DialogEnum.realNameAuth.showing = false
                        RealNameAuthDialog.Builder(context).apply {
                            if(exitListener != null) {
                                setExitListener(exitListener)
                            }
                            this@AuthExitBuilder.realNameCallback?.let { callback -> setRealNameCallback(callback) }
                        }.withArgs(bundle).show()
                    }
                    R.id.ew_policy_exit -> {
                        // A missing CloseAuthMode key counts as false, so auth_mode becomes UnAuth
                        // unless the flag is explicitly true.
                        if(!bundle.getBoolean("CloseAuthMode", false)) {
                            EwEventSDK.setUserProperty(context, "auth_mode", "UnAuth")
                        }
                        exitListener?.onExit()
                        // Wiping every slot drops the parked listeners, so a later restoreState
                        // has nothing to restore.
                        dialogType.args.fill(null)
                        DialogEnum.realNameAuth.showing = false
                    }
                }
            }
            return AuthExitConfirmDialog(context).also {
                it.callback = fragment
                it.clickListener = clickListener
            }
        }

        fun setExitListener(exitListener: ExitListener): AuthExitBuilder {
            this.exitListener = exitListener
            return this
        }

        fun setRealNameCallback(realNameCallback: RealNameCallback): AuthExitBuilder {
            this.realNameCallback = realNameCallback
            return this
        }
    }
}
