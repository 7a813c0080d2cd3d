/*
 * Builds a dialog from the real-name auth layout whose exit button replaces it with the exit
 * confirmation dialog. The builder collects an exit listener, a real-name callback and a user id.
 * The listeners are read inside the click handler, so one set after the dialog is built but before
 * the click is still passed on. The confirmation is built from the same bundle this dialog was
 * built from.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import listener.RealNameCallback
import listener.ExitListener

/**
 * The real-name auth dialog of mainland China builds. The identity check is a government service
 * that is not rebuilt here: the dialog only tells the user and offers to leave, through the exit
 * confirmation.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog) {

    class Builder(context: Context) : BaseDialogBuilder(context, DialogEnum.realNameAuth) {
        private var exitListener: ExitListener? = null
        private var realNameCallback: RealNameCallback? = null

        fun setExitListener(exitListener: ExitListener): Builder = apply { this.exitListener = exitListener }

        fun setRealNameCallback(callback: RealNameCallback): Builder = apply { realNameCallback = callback }

        /**
         * Stored in the builder's arguments under the key "UserId".
         */
        fun setUserId(userId: String): Builder = apply { args.putString("UserId", userId) }

        override fun buildDialog(bundle: Bundle): Dialog {
            return RealNameAuthDialog(context).apply {
                setContentView(R.layout.ew_policy_dialog_real_name_auth)
                // Back presses and outside touches do not close the dialog, so the user leaves it
                // through the exit button.
                setCancelable(false)
                findViewById<View>(R.id.ew_policy_exit).setOnClickListener {
                    AuthExitConfirmDialog.AuthExitBuilder(context).apply {
                        // Null listeners are skipped rather than passed on.
                        exitListener?.let { l -> setExitListener(l) }
                        realNameCallback?.let { c -> setRealNameCallback(c) }
                    }.withArgs(bundle).show()
                    // Closes this dialog after the confirmation is shown, through the hosting
                    // fragment when there is one and directly otherwise.
                    fragment?.dismissSafely() ?: dismiss()
                }
            }
        }
    }
}
