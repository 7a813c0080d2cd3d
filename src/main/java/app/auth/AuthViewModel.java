package app.auth;

import android.app.Application;

import androidx.annotation.RestrictTo;

import com.firebase.ui.auth.viewmodel.c_2;

/**
 * Abstract view model that holds the provider id it was created with.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AuthViewModel<T> extends c_2<T> {
    private final String providerId;

    /**
     * Keeps the provider id passed in. It is final and is set only here.
     */
    protected AuthViewModel(Application application, String providerId) {
        super(application);

        this.providerId = providerId;
    }
}
