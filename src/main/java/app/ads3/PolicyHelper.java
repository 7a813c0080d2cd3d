package app.ads3;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {
    public static void showPolicy(Context context) {
        // Builds the dialog from the given context and shows it; nothing is kept or returned.
        EwPolicySDK
                .newPolicyDialogBuilder(context)
                .show();
    }
}
