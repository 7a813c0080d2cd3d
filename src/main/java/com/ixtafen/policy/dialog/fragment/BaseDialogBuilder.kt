/*
 * Shows a dialog built by a subclass, either directly or inside a PolicyDialogFragment so that it
 * can be rebuilt after recreation. Callers fill args with withArgs and then call show; buildDialog
 * turns args into a Dialog, and createDialog applies optional window flags to it. The fragment
 * calls back into onShow, onDismiss2, saveState and restoreState. These keep the DialogType's
 * showing flag and its holder's listener slots in step with the Bundle, because the listeners are
 * stored in the holder array rather than in the Bundle.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment.DialogBuilder
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment.DialogType

abstract class BaseDialogBuilder(
    protected val context: Context,
    dialogInstance: DialogType
) : DialogBuilder {
    protected val dialogType: DialogType = dialogInstance
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    protected var fragment: PolicyDialogFragment? = null
    /**
     * Every builder starts with the support flag set, so restoreState accepts bundles saved from
     * it and show applies its already-showing check; withArgs can overwrite the flag with false.
     */
    protected val args = Bundle().apply { putBoolean(supportInstanceStateTag, true) }
    private var onShowListener: DialogInterface.OnShowListener? = null

    override fun createDialog(): Dialog {
        return getDialog().also {
            // getInt yields 0 for a missing key, and 0 means no flags, so the window is touched
            // only when a caller put a value under these keys through withArgs.
            val addFlags = args.getInt(addWindowFlagsTag)
            if (addFlags != 0) {
                it.window?.addFlags(addFlags)
            }
            val clearFlags = args.getInt(clearWindowFlagsTag)
            if (clearFlags != 0) {
                it.window?.clearFlags(clearFlags)
            }
        }
    }

    override fun onDismiss2(isStateSaved: Boolean, dialog: DialogInterface) {
        // A dismissal caused by saving state, such as during recreation, skips the listener and
        // leaves showing true, so the rebuilt fragment carries on as the same dialog.
        if (!isStateSaved) {
            onDismissListener?.onDismiss(dialog)
            dialogType.showing = false
        }
    }

    override fun onShow(restored: Boolean, dialog: Dialog) {
        onShowListener?.onShow(dialog)
        dialogType.showing = true
    }

    override fun saveState(): Bundle {
        // slot 0: dismiss listener, slot 1: show listener
        dialogType.args[0] = onDismissListener
        dialogType.args[1] = onShowListener
        return args
    }

    /**
     * This returns false unless the saved state holds supportInstanceStateTag, which every
     * builder's args carry. The fragment then drops itself rather than show a dialog without its
     * arguments.
     */
    override fun restoreState(bundle: Bundle?): Boolean {
        if (bundle == null || !bundle.getBoolean(supportInstanceStateTag, false)) {
            return false
        }
        (dialogType.args[0] as? DialogInterface.OnDismissListener)?.let { setOnDismissListener(it) }
        (dialogType.args[1] as? DialogInterface.OnShowListener)?.let { setOnShowListener(it) }
        args.putAll(bundle)
        return true
    }

    abstract fun buildDialog(bundle: Bundle): Dialog

    fun getDialog(): Dialog {
        return buildDialog(args)
    }

    fun withArgs(bundle: Bundle): BaseDialogBuilder {
        args.putAll(bundle)
        return this
    }

    protected open fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): BaseDialogBuilder {
        this.onDismissListener = onDismissListener
        return this
    }

    protected open fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): BaseDialogBuilder {
        this.onShowListener = onShowListener
        return this
    }

    fun show() {
        if (context is FragmentActivity) {
            // With the flag set, a second show while the same DialogType is showing does nothing.
            // Without a FragmentActivity, the dialog is shown with no fragment, so it is not
            // recreated and the fragment callbacks never run.
            if (!(args.getBoolean(supportInstanceStateTag, false) && dialogType.showing)) {
                fragment = PolicyDialogFragment(this, dialogType)
                fragment!!.showIn(context.supportFragmentManager)
            }
        } else {
            createDialog().show()
        }
    }

    companion object {
        private const val addWindowFlagsTag = "addWindowFlagsTag"
        private const val clearWindowFlagsTag = "clearWindowFlagsTag"
        private const val supportInstanceStateTag = "supportInstanceStateTag"
    }
}
