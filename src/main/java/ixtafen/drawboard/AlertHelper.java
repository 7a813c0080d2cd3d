/*
 * Builds and immediately shows a confirm dialog from the constructor, with an optional cancel
 * button. The caller attaches a Callback afterwards through setCallback. Whichever button is
 * pressed first dismisses the dialog, notifies the callback once and then clears it, so no later
 * click can reach it.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixtafen.lib.sdk.R;

public class AlertHelper {
    private Callback listener;

    /**
     * Uses the library's yes and cancel strings for the two button labels.
     */
    public AlertHelper(Context context, String title, boolean cancel) {
        this(context, title, cancel, R.string.yes, R.string.cancel);
    }

    public AlertHelper(Context context, String title, boolean cancel, int confirmResId, int cancelResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(confirmResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                    listener = null;
                }
            }
        });
        // When cancel is false there is no negative button, so onCancel is never called from this
        // dialog.
        if (cancel) {
            builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                        listener = null;
                    }
                }
            });
        }
        // The dialog is shown before setCallback can run, so the listener is read at click time,
        // not here.
        builder.create().show();
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
