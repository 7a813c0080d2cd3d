package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's Google provider (see FirebaseAuth). */
public class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is dropped here; only the ID token is used.
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
