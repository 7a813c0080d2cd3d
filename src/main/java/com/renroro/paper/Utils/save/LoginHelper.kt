/*
 * Signs a user into Firebase with either a Google ID token or a Facebook access token, then sends
 * the result to listeners. Call initialize before any login or logout, because the activity and
 * Google client are set only there. The host activity must forward its onActivityResult here:
 * Facebook results go to the callback manager, and Google results are turned into an ID token and
 * then a Firebase credential. Every outcome passes through BroadcastCallback, which notifies this
 * instance's listener and then the listeners shared by all instances.
 */
package com.renroro.paper.Utils.save

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.paperone.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import analytics.Analytics
import events.EventReporter

class LoginHelper {
    /**
     * onActivityResult parses a Google sign-in result only when this code comes back; other codes
     * are left to the Facebook callback manager.
     */
    private val signInRequestCode: Int = 1002

    private var externalListener: LoginCallback? = null

    /**
     * Routing every outcome through this object means the external listener and the static
     * listeners always hear the same result.
     */
    private var callback: LoginCallback = BroadcastCallback()

    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Set only in initialize; loginWithGoogle, loginWithFacebook and logout throw
     * UninitializedPropertyAccessException if called first.
     */
    private lateinit var activity: AppCompatActivity

    /**
     * Created on first use, which is logout, and it reads activity, so initialize must come first.
     */
    private val oneTapClient: SignInClient by lazy { Identity.getSignInClient(activity) }

    /**
     * Holds whichever login method was started last and becomes the analytics target_id on
     * success; it is empty until a login starts.
     */
    private var loginMethod = ""

    companion object {
        // Firebase Auth 实例
        private val auth: FirebaseAuth by lazy(LazyThreadSafetyMode.NONE) {
            FirebaseAuth.getInstance()
        }

        /**
         * Shared by every LoginHelper instance and guarded by locking on the list itself, both in
         * add/remove and while BroadcastCallback iterates.
         */
        private val listeners = ArrayList<LoginCallback>()

        private var webClientId = ""

        fun setWebClientId(value: String) {
            webClientId = value
        }

        @JvmStatic
        fun init(value: String) = setWebClientId(value)

        @JvmStatic
        fun getCurrentUser(): FirebaseUser? = auth.currentUser

        @JvmStatic
        fun getCurrentUser2(): FirebaseUser? = getCurrentUser()

        @JvmStatic
        fun addListener(listener: LoginCallback) {
            synchronized(listeners) {
                listeners.add(listener)
            }
        }

        @JvmStatic
        fun removeListener(listener: LoginCallback) {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        }
    }

    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    fun initialize(activity: AppCompatActivity, listener: LoginCallback) {
        // Overwrites any value set earlier through init or setWebClientId.
        webClientId = activity.getString(R.string.default_web_client_id)
        this.externalListener = listener
        this.activity = activity

        // requestIdToken makes the signed-in account carry an ID token, which onActivityResult
        // needs to build the Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    fun loginWithFacebook() {
        loginMethod = "Facebook"
        val facebookLoginManager = LoginManager.getInstance()
        // The callback is registered on the same callbackManager that onActivityResult feeds, so
        // the Facebook result reaches it.
        facebookLoginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    signInWithFacebookToken(loginResult.accessToken)
                }

                override fun onCancel() {
                    IxtafenLog.i("facebook:onCancel")
                    callback.onFail("cancel")
                }

                override fun onError(exception: FacebookException) {
                    IxtafenLog.e("facebook:onError", exception)
                    callback.onFail(exception.message)
                }
            }
        )
        facebookLoginManager.logInWithReadPermissions(
            this.activity,
            listOf("email", "public_profile")
        )
    }

    fun loginWithGoogle() {
        loginMethod = "Google"
        // 启动 Google 登录流程
        val signInIntent = googleSignInClient.signInIntent
        // The result arrives in the host activity, which must pass it unchanged to this class's
        // onActivityResult.
        this.activity.startActivityForResult(signInIntent, signInRequestCode)
    }

    private fun signInWithGoogleToken(idToken: String) {
        // The access token argument is null, so Firebase relies on the ID token alone.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // The complete listener reports both outcomes, while the failure listener only logs, so a
        // failure reaches onFail once.
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // 登录成功
                    callback.onSuccess(auth.currentUser)
                } else {
                    // 登录失败，使用 task.exception 获取错误信息
                    callback.onFail(task.exception?.message)
                }
            }
            .addOnFailureListener { exception ->
                IxtafenLog.e("google:signInWithCredential", exception)
            }
    }

    private fun signInWithFacebookToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // 登录成功
                    callback.onSuccess(auth.currentUser)
                } else {
                    // 登录失败
                    callback.onFail(task.exception?.message)
                }
            }
    }

    /**
     * Signs out of Google, one-tap, Facebook and Firebase whichever method was used, then reports
     * the logout event.
     */
    fun logout() {
        googleSignInClient.signOut()
        oneTapClient.signOut()
        LoginManager.getInstance().logOut()
        auth.signOut()

        EventReporter.report("main", "logout")
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This runs for every request code and before the Google check, so Facebook always sees
        // its own result.
        callbackManager.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        // For example, a requestCode of 1002 is parsed as Google, while Facebook's own code falls
        // through after the call above.
        if (requestCode == signInRequestCode) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                task.addOnSuccessListener {
                    // When the signed-in account carries no ID token, neither onSuccess nor
                    // onFail is called.
                    it.idToken?.let { idToken ->
                        // 使用ID令牌向后端验证
                        // 获取用户信息
                        signInWithGoogleToken(idToken)
                    }
                }.addOnFailureListener {
                    callback.onFail(it.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    interface LoginCallback {
        fun onSuccess(user: FirebaseUser?)
        fun onFail(message: String?)
    }

    /**
     * Declared inner so it reads the owning instance's externalListener and loginMethod.
     */
    private inner class BroadcastCallback : LoginCallback {
        override fun onSuccess(user: FirebaseUser?) {
            externalListener?.onSuccess(user)

            // The lock is held while callbacks run, so add/removeListener on other threads wait
            // until every listener has been notified.
            synchronized(listeners) {
                for (i in 0 until listeners.size) {
                    listeners[i].onSuccess(user)
                }
            }

            // The analytics event and success report are sent only after all listeners have been
            // told.
            Analytics.logEvent("login", mapOf("target_key" to "login", "target_id" to loginMethod))
            EventReporter.report("main", "login_success")
        }

        override fun onFail(message: String?) {
            // Failures notify listeners but log no analytics or report event.
            externalListener?.onFail(message)

            synchronized(listeners) {
                for (i in 0 until listeners.size) {
                    listeners[i].onFail(message)
                }
            }
        }
    }
}
