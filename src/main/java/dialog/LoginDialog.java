/*
 * Builds the sign-in choice dialog each time show runs. The click handlers read the Listener and
 * Callback fields only when the user picks, so either one may be set or replaced after show. Both
 * get every event, the Listener first and then the Callback. With neither set, a choice just
 * closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.ixtafen.paperone.R;

/**
 * Asks which account to sign in with: Google or Facebook. The choice goes to the Listener
 * (onGoogle/onFacebook) and to the Callback (onGoogleClick/onFacebookClick), whichever is set;
 * cancelling, by button or back, calls onCancel.
 */
public class LoginDialog {
    private final Context context;
    private Listener listener;
    private Callback callback;

    public LoginDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        // Index 0 is Google and index 1 is Facebook, and the click handler relies on that order.
        String[] choices = {context.getString(R.string.login_google), context.getString(R.string.login_facebook)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.login_title)
                .setItems(choices, (dialog, which) -> {
                    if (which == 0) {
                        if (listener != null) listener.onGoogle();
                        if (callback != null) callback.onGoogleClick();
                    } else {
                        if (listener != null) listener.onFacebook();
                        if (callback != null) callback.onFacebookClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) listener.onCancel();
                    if (callback != null) callback.onCancel();
                })
                .show();
    }

    public interface Listener {
        void onFacebook();

        void onGoogle();

        void onCancel();
    }

    public interface Callback {
        void onGoogleClick();

        void onFacebookClick();

        void onCancel();
    }
}
