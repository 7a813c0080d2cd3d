/*
 * Builds a plain-text share intent and opens the system chooser for it. show, showWithSecret and
 * launch differ only in the first line of the body, for example "Version: 1.2" or "User: 42". All
 * three go through send, which needs a live Activity for the string resources and for
 * startActivity.
 */
package feedback;

import android.app.Activity;
import android.content.Intent;

import com.ixtafen.paperone.R;

/**
 * The feedback screen (also imported as y1.IxtafenFeedback): the user writes the feedback in a
 * mail or messaging app of their choice, which gets a subject naming the app and a first line
 * naming the version or the user.
 */
public class EyewindFeedback {
    public static void show(Activity activity, String version) {
        send(activity, "Version: " + version);
    }

    /** The app id and secret would sign the feedback for the feedback server; none is used here. */
    public static void showWithSecret(Activity activity, String version, String appId, String secret) {
        show(activity, version);
    }

    public static void launch(Activity activity, String userId, String appKey) {
        send(activity, "User: " + userId);
    }

    private static void send(Activity activity, String about) {
        // The subject is the feedback_subject format string filled with the app_name string. The
        // body ends in two line breaks, so a blank line follows the version or user line.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)))
                .putExtra(Intent.EXTRA_TEXT, about + "\n\n");
        // The chooser is titled with feedback_title, and it lists every app that accepts
        // ACTION_SEND with text/plain.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.feedback_title)));
    }
}
