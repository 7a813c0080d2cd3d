package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (not served here; no server is reached). A credential
 * signs in at once: the user id is derived from the provider and the account that the credential
 * names, so one account gets the same id in every run; a Google credential's name and photo are
 * read from its ID token's claims. The signed-in user lives as long as the process.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String subject = credential.token;
            String name = null;
            Uri photo = null;
            if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                // Neither the token's signature nor its audience is checked here, while the real
                // service turns away tokens that Google didn't sign.
                JSONObject claims = new JSONObject(new String(Base64.decode(credential.token.split("\\.")[1],
                        Base64.URL_SAFE), StandardCharsets.UTF_8));
                subject = claims.getString("sub");
                name = claims.optString("name", null);
                String picture = claims.optString("picture", "");
                photo = picture.isEmpty() ? null : Uri.parse(picture);
            }
            // The real service gives out uids of its own; here "provider:subject" becomes a
            // name-based UUID whose 32 hex digits, dashes removed, are cut to the first 28.
            String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + subject)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
            FirebaseUser user = new FirebaseUser(uid, name, photo);
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The credential is malformed", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
