/*
 * Hosts a dialog made by a DialogBuilder and rebuilds it after recreation. Creating the fragment
 * with a builder registers its DialogType by tag in a static registry. The no-argument
 * constructor, used on recreation, instead looks the type up by the fragment tag in onCreate,
 * makes a fresh builder and feeds it the saved state. Each DialogType owns a DialogHolder whose
 * args array keeps non-Bundle state such as listeners and whose fragment field points at the
 * fragment currently showing.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class PolicyDialogFragment : DialogFragment {
    private var builder: DialogBuilder?
    private var dialogType: DialogType?
    private val restored : Boolean

    constructor() {
        builder = null
        dialogType = null
        // FragmentManager uses this constructor on recreation; restored tells onShow that the call
        // comes from a rebuilt fragment.
        restored = true
    }

    constructor(obj: DialogBuilder, instance: DialogType) {
        this.builder = obj
        this.dialogType = instance
        restored = false
        register(instance)
    }

    fun dismissSafely() {
        if (!isDetached && dialog != null) {
           // Once state is saved, a plain dismiss commit would throw, so the state-loss variant is
           // used.
           if (isStateSaved) {
               dismissAllowingStateLoss()
           } else {
               dismiss()
           }
        }
    }

    fun showIn(manager: FragmentManager) {
        if (manager.isDestroyed) {
            return
        }
        // show commits normally and would fail after state is saved, so the add is committed
        // allowing state loss instead.
        if (manager.isStateSaved) {
            manager.beginTransaction().apply {
                add(this@PolicyDialogFragment, dialogType?.tag)
            }.commitAllowingStateLoss()
        } else {
            show(manager, dialogType?.tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (builder == null) {
            // A failed restore returns from onCreate before dialogType is assigned, leaving it
            // null. An unknown tag also ends with showsDialog off, so no dialog appears; this
            // happens, for example, when the process restarts and nothing has registered yet.
            dialogType = registry[tag]?.also {
                val newBuilder = it.createBuilder.invoke(activity ?: requireContext())
                if (!newBuilder.restoreState(savedInstanceState)) {
                    showsDialog = false
                    dismissSafely()
                    return
                }
                builder = newBuilder
            }
            if (dialogType == null) {
                showsDialog = false
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialogType?.attachFragment(this)
        return builder?.createDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        builder?.onDismiss2(isStateSaved, dialog)
        if (!isStateSaved) {
            (dialogType ?: registry[tag])?.dismiss2()
        }
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // saveState also writes the listeners into the holder array; only the returned Bundle is
        // merged into outState.
        builder?.saveState()?.let(outState::putAll)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the builder's onShow and its listener fire again each time the
        // fragment restarts, not only the first time.
        dialog?.let { dialog -> builder?.onShow(restored, dialog) }
    }

    interface DialogBuilder {
        fun createDialog(): Dialog
        fun onDismiss2(isStateSaved: Boolean, dialog: DialogInterface)
        fun onShow(restored: Boolean, dialog: Dialog)
        fun saveState(): Bundle?
        fun restoreState(bundle: Bundle?): Boolean
    }

    class DialogType(
        val tag: String,
        argCount: Int,
        val createBuilder: (Context) -> DialogBuilder
    ) {
        var holder: DialogHolder
        val args get() = holder.args
        var showing: Boolean = false
        var dismissOnClose = true
        init {
            holder = DialogHolder(argCount)
        }

        fun attachFragment(showingFragment: PolicyDialogFragment) {
            holder.fragment = showingFragment
        }

        fun dismiss2() {
            holder.fragment = null
            if (dismissOnClose) {
                // Clears every slot, including the listeners that saveState stored, so a later
                // restore finds none.
                args.fill(null)
            }
        }
    }

    class DialogHolder(argCount: Int) {
        val args = arrayOfNulls<Any?>(argCount)
        var fragment: PolicyDialogFragment? = null
    }

    companion object {
        val registry = hashMapOf<String, DialogType>()

        fun register(instance: DialogType) {
            // The first DialogType registered under a tag wins; later ones with the same tag are
            // ignored.
            if (registry.containsKey(instance.tag)) return
            registry[instance.tag] = instance
        }
    }
}
