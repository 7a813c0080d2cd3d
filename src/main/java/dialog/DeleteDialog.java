/*
 * Shows a delete confirmation AlertDialog and passes the checkbox state to the listener when the
 * user confirms.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;

import com.ixtafen.paperone.R;

/**
 * Asks to confirm deleting a picture, with a box (ticked at first) for deleting its cloud copy
 * too; onConfirm gets whether the box is ticked.
 */
public class DeleteDialog {
    public static void show(Context context, Listener listener) {
        CheckBox cloud = new CheckBox(context);
        cloud.setText(R.string.delete_cloud);
        cloud.setChecked(true);
        // The Cancel button cancels rather than dismisses, so both it and Back reach onCancel
        // through the cancel listener; confirming only dismisses, so onCancel is not called.
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_message)
                .setView(cloud)
                .setPositiveButton(R.string.delete_confirm, (dialog, which) -> listener.onConfirm(cloud.isChecked()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    public interface Listener {
        void onConfirm(boolean delete);

        void onCancel();
    }
}
