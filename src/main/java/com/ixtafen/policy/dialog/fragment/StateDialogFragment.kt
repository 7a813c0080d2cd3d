/*
 * Hosts a dialog whose content comes from a DialogBuilder and keeps it working when the system
 * recreates the fragment. Each DialogInstance is registered in the shared DIALOGS map under its
 * tag, and show adds the fragment under that same tag. A recreated fragment arrives through the
 * no-argument constructor without a builder, so onCreate finds its instance by tag, asks it for a
 * fresh builder and hands that builder the saved Bundle. The builder's saveState output is merged
 * into the fragment's saved state, and a dismissal made before state is saved releases the
 * instance's holder.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class StateDialogFragment(): DialogFragment() {

    /**
     * The fragment drives this contract: saveState and restoreState carry builder state across
     * recreation, createDialog supplies the dialog, onStarted runs on each start while a dialog
     * exists, and onDismissed reports whether state was already saved.
     */
    interface DialogBuilder {
        fun saveState(): Bundle?
        fun restoreState(bundle: Bundle?): Boolean
        fun onStarted(rebuild: Boolean, dialog: Dialog)
        fun onDismissed(stateSaved: Boolean, dialog: DialogInterface)
        fun createDialog(): Dialog?
    }

    /**
     * Stays true unless the builder constructor ran, so onStarted tells a builder whether its
     * fragment was recreated by the system rather than created directly.
     */
    private var rebuild = true
    private var mBuilder: DialogBuilder? = null
    private var mInstance: DialogInstance? = null

    constructor(
        obj: DialogBuilder,
        instance: DialogInstance
    ) : this() {
        this.rebuild = false
        this.mBuilder = obj
        this.mInstance = instance
        // The first instance registered for a tag wins, so a later instance with the same tag is
        // not the one recreation will find.
        register(instance)
    }

    fun dismissOnShowing() {
        if (isDetached) return
        if (dialog == null) return
        // A plain dismiss commits a transaction that fails once state is saved, so the state-loss
        // variant is used then.
        if (isStateSaved) {
            dismissAllowingStateLoss()
        } else {
            dismiss()
        }
    }

    fun isShowing(): Boolean {
        if (isDetached) return false
        val dialog = dialog ?: return false
        // Once state is saved, the dialog counts as showing whatever its window state is.
        return isStateSaved || dialog.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the builder is rebuilt from the instance registered under this tag
        if (mBuilder == null) {
            val tag = this.tag
            val saved = if (tag != null) {
                DIALOGS[tag]
            } else null
            if (saved != null) {
                val newBuilder = saved.createBuilder(activity ?: requireContext())
                // If the builder cannot restore the saved Bundle, the fragment stops acting as a
                // dialog and removes itself rather than falling back to the default dialog.
                if (newBuilder.restoreState(savedInstanceState)) {
                    mBuilder = newBuilder
                    mInstance = saved
                } else {
                    showsDialog = false
                    dismissOnShowing()
                }
            } else {
                // No instance is registered under this tag, so the fragment stays without a
                // dialog.
                showsDialog = false
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Binding here lets the instance's holder reach the live fragment, and release clears it
        // again on dismissal.
        mInstance?.bindFragment(this)
        return mBuilder?.createDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        mBuilder?.onDismissed(isStateSaved, dialog)
        // A dismissal during state saving keeps the holder and args for the recreated fragment;
        // otherwise this fragment's instance, or the one registered under its tag, is released.
        if (!isStateSaved) {
            (mInstance ?: tag?.let { DIALOGS[it] })?.release()
        }
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mBuilder?.saveState()?.let {
            outState.putAll(it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val dia = dialog ?: return
        mBuilder?.onStarted(rebuild, dia)
    }

    fun show(manager: FragmentManager) {
        if (manager.isDestroyed) return
        if (manager.isStateSaved) {
            // State already saved: commit the transaction allowing state loss
            val transaction = manager.beginTransaction()
            transaction.add(this, mInstance?.tag2)
            transaction.commitAllowingStateLoss()
        } else {
            show(manager, mInstance?.tag2)
        }
    }

    /**
     * Per-dialog record kept in DIALOGS: its tag doubles as the fragment tag, and createBuilder
     * makes a new builder whenever a fragment is recreated.
     */
    class DialogInstance(
        private val tag: String,
        argCount: Int,
        val createBuilder: (Context) -> DialogBuilder
    ) {
        var holder = DialogHolder(argCount)
        private var shown = false

        fun bindFragment(fragment: StateDialogFragment) {
            holder.fragment = fragment
        }

        fun release() {
            holder.fragment = null
            // With clearArgs false the arguments survive dismissal and are still there on the next
            // show.
            if (clearArgs) {
                holder.args.fill(null)
            }
        }

        var clearArgs = true
        val args get() = holder.args
        val tag2 get() = tag
        /**
         * A plain flag that nothing in this class sets or reads.
         */
        var isShown: Boolean
            get() = shown
            set(value) {
                shown = value
            }
    }

    class DialogHolder(argCount: Int) {
        var fragment: StateDialogFragment? = null
        val args: Array<Any?> = arrayOfNulls(argCount)
    }

    companion object {
        /**
         * The map is process-wide and nothing in this class removes entries, so instances outlive
         * the fragments that use them.
         */
        val DIALOGS = HashMap<String, DialogInstance>()
        fun register(instance: DialogInstance) {
            if (DIALOGS.containsKey(instance.tag2)) return
            DIALOGS[instance.tag2] = instance
        }
    }
}
