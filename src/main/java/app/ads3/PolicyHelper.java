package app.ads3;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {
    public static void showPolicy(Context context) {
        // Shows the policy dialog built for the given context; nothing is kept or returned.
        EwPolicySDK
                .newPolicyDialogBuilder(context)
                .show();
    }
}
