package com.google.android.gms.auth.api.identity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google Identity Services' sign-in client (see Identity): no One Tap session is kept. */
public class SignInClient {
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
