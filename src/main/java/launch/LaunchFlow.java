/*
 * Runs the SdkX launch flow on an activity and forwards each reported launch action and its
 * boolean result to a Java callback.
 */
package launch;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.sdkx.LaunchAction;
import com.ixtafen.sdkx.SdkXComponent;
import com.ixtafen.sdkx.SdkxKt;

import java.util.List;

public final class LaunchFlow {

    public static void launch(AppCompatActivity activity, ResultCallback<LaunchAction, Boolean> callback) {
        // The action list is passed to launchFlow as null.
        launch(activity, null, callback);
    }

    public static void launch(AppCompatActivity activity, List<LaunchAction> actions, ResultCallback<LaunchAction, Boolean> callback) {
        getSdkComponent().launchFlow(activity, actions, (action, result) -> {
            callback.onResult(action, result);

            // The SdkX callback type returns a value, so the lambda returns null after forwarding.
            return null;
        });
    }

    private static SdkXComponent getSdkComponent() {
        return SdkxKt.getSdkX();
    }

    public interface ResultCallback<R1, R2> {
        void onResult(R1 r1, R2 r2);
    }
}
