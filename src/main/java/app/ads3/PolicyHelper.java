package app.ads3;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {
    public static void showPolicy(Context context) {
        // Builds the call from the given context and runs p; nothing is kept or returned.
        EwPolicySDK
                .o(context)
                .p();
    }
}
