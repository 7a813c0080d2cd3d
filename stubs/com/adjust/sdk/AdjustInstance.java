// Stand-in for the Adjust SDK instance (com.adjust.sdk.AdjustInstance); see Adjust.
package com.adjust.sdk;

import android.content.Context;

public class AdjustInstance {
    public void sendReferrer(String referrer, Context context) {
        // Only records the referrer in Adjust's list; the SDK sends it to its server.
        Adjust.referrer(referrer);
    }
}
