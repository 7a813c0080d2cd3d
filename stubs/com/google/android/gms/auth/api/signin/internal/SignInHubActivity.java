package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Sign-In's sign-in screen (see GoogleSignIn). It picks the device's first
 * Google account and returns at once with an unsigned ID token (a JWT) naming it: "sub" and
 * "email" are the account name, "name" is its part before '@', "aud" the client id asked for.
 * With no Google account on the device the sign-in is cancelled.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_CLIENT_ID = "googleSignInClientId";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts;
        try {
            accounts = AccountManager.get(this).getAccountsByType("com.google");
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        if (accounts.length == 0) {
            // Cancels at once with no screen, where the real hub lets the user pick or add an
            // account.
            setResult(RESULT_CANCELED);
        } else {
            try {
                String email = accounts[0].name;
                // No iss, iat or exp claims are set, which Google's signed ID tokens always carry.
                JSONObject claims = new JSONObject()
                        .put("sub", email)
                        .put("email", email)
                        .put("name", email.split("@")[0])
                        .put("aud", getIntent().getStringExtra(EXTRA_CLIENT_ID));
                String idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
