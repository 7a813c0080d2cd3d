package com.google.android.gms.auth.api.identity;

import android.app.Activity;

/** Stand-in for Google Identity Services (One Tap), which this app only signs out of. */
public class Identity {
    /**
     * The activity is ignored here; the real call binds the client to it.
     */
    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient();
    }
}
