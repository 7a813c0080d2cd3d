/*
 * Finishes a sign-in task chain as a Continuation: it reads the AuthResult from the incoming task
 * and checks the signed-in Firebase user's display name and photo URL. If both are present, the
 * same AuthResult comes back at once. Otherwise it sends one profile update, combining what the
 * user already has with values from the IdpResponse, and then yields the original AuthResult
 * whatever the update's outcome.
 */
package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.User;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import app.util.FailureLogListener;

/**
 * Fills in a missing display name or photo URL on the signed-in user from the
 * {@link IdpResponse}, then passes the original auth result on.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProfileMerger implements Continuation<AuthResult, Task<AuthResult>> {
    private final IdpResponse response;

    public ProfileMerger(IdpResponse response) {
        this.response = response;
    }

    @Override
    public Task<AuthResult> then(@NonNull Task<AuthResult> authResultTask) {
        // getResult() throws when the incoming sign-in task failed, and that exception fails the
        // task this continuation returns.
        AuthResult result = authResultTask.getResult();
        final FirebaseUser user = result.getUser();

        String name = user.getDisplayName();
        Uri photoUri = user.getPhotoUrl();

        if (!TextUtils.isEmpty(name) && photoUri != null) {
            return Tasks.forResult(result);
        }

        // Values already on the Firebase user are kept; only an empty name or a null photo URL is
        // taken from the response's User.
        final User userFromResponse = response.o();

        if (TextUtils.isEmpty(name)) {
            name = userFromResponse.d();
        }

        if (photoUri == null) {
            photoUri = userFromResponse.e();
        }

        // Both fields are always sent; the one that was already present goes with its current
        // value.
        return user.updateProfile(new UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .setPhotoUri(photoUri)
                .build())
                .addOnFailureListener(new FailureLogListener("ProfileMerger", "Error updating profile"))
                .continueWithTask(new Continuation<Void, Task<AuthResult>>() {
                    @Override
                    public Task<AuthResult> then(@NonNull Task<Void> task) {
                        return Tasks.forResult(result);
                    }
                });
    }
}
