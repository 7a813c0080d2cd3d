package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (Play services can't be had here). The sign-in intent opens the
 * stand-in's SignInHubActivity, which signs in with the device's first Google account; the
 * result intent carries that account's ID token.
 */
public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN);
        if (idToken == null) {
            // A missing token fails with IllegalStateException here, where the real library fails
            // with an ApiException that carries a status code.
            return Tasks.forException(new IllegalStateException("Google sign-in was cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
