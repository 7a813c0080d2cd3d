package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's credential: a provider and its token (see FirebaseAuth). */
public class AuthCredential {
    /**
     * Package-private here; the real credential gives its provider through getProvider.
     */
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
