package com.renroro.paper.Utils.save

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Looper
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.firebase.auth.FirebaseUser
import com.renroro.paper.SettingSubsInfoActivity
import event.EventMessage
import event.EventReceiver
import events.EventReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginHelperTest {
    @Test
    fun aGoogleLoginThroughTheStandInReachesTheListenersAndLogoutSignsOut() {
        val host = Robolectric.buildActivity(SettingSubsInfoActivity::class.java).setup().get()
        shadowOf(AccountManager.get(host)).addAccount(Account("ann.lee@example.com", "com.google"))
        val events = mutableListOf<String>()
        val main = object : EventReceiver() {
            override fun onGetNameSpace() = "main"
            override fun onReceive(message: EventMessage) { events += message.action }
        }
        EventReporter.register(main)
        var user: FirebaseUser? = null
        val helper = LoginHelper()
        helper.initialize(host, object : LoginHelper.LoginCallback {
            override fun onSuccess2(user2: FirebaseUser?) { user = user2 }
            override fun onFail(message: String?) = throw AssertionError(message)
        })

        helper.loginWithGoogle()
        val signIn = shadowOf(host).nextStartedActivityForResult
        val hub = shadowOf(Robolectric.buildActivity(SignInHubActivity::class.java, signIn.intent).create().get())
        helper.onActivityResult2(signIn.requestCode, hub.resultCode, hub.resultIntent)
        repeat(20) { if (user == null) shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("ann.lee", user!!.displayName)
        assertEquals(user, LoginHelper.getCurrentUser())

        helper.logout()
        EventReporter.unregister(main)
        assertNull(LoginHelper.getCurrentUser())
        assertEquals(listOf("login_success", "logout"), events)
    }
}
