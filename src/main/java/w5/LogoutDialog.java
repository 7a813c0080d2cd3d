/*
 * Builds a new AlertDialog on each show() and reads callback only when a button is tapped, so a
 * later setCallback still takes effect. A null callback just drops the answer.
 */
package w5;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixtafen.paperone.R;

/** Asks to confirm logging out; the answer goes to the Callback. */
public class LogoutDialog {
    private final Activity activity;
    private Callback callback;

    public LogoutDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.setting_logout, (dialog, which) -> {
                    if (callback != null) callback.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.onCancel();
                })
                .show();
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
