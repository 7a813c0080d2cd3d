package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook Login's callback manager (the Facebook SDK isn't set up here; see
 * login.LoginManager). No Facebook screen is ever opened, so no activity result is Facebook's.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
