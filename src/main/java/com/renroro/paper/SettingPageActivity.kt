/*
 * Shows the settings screen: the signed-in user's nickname, avatar and last-sync time, plus rows
 * for login, subscription, sync, feedback, privacy, terms and logout. refreshUserInfo redraws the
 * header from the current user. It runs in onCreate and again after a sync ends, after the
 * purchase dialog closes, and after login or logout. It also sets the loggedIn flag, which the
 * login row and startSync read to choose what to do. loginHelper is initialized in onCreate, gets
 * its results through onActivityResult, and the event receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.renroro.paper

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.engine2.SubscriptionPrefs
import com.ixtafen.lib.billing.EasyBilling2
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.sdkx.sdkX
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.ImageLoader
import com.google.firebase.auth.FirebaseUser
import com.renroro.paper.Utils.save.LoginHelper
import com.renroro.paper.Utils.save.SaveHelper
import com.renroro.paper.dialog.SyncProgressDialog
import ixtafen.drawboard.BuyDialog
import imageutil.StoragePaths
import app.App
import util.ClassLoaderUtil
import event.EventMessage
import event.EventParams
import event.EventReceiver
import events.EventReporter
import dialog.LoginDialog
import w5.LogoutDialog
import feedback.EyewindFeedback as IxtafenFeedback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import com.ixtafen.paperone.R

/**
 * 设置页面
 */
class SettingPageActivity : AppCompatActivity() {
    /**
     * Listens to the "login" event namespace and writes the nickname it receives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private val messageReceiver = LoginMessageReceiver()

    /**
     * The lazy view lookups resolve on first access, and every access happens after setContentView
     * in onCreate, so the ids exist in the inflated layout.
     */
    private val nicknameView by lazy {
        findViewById<TextView>(R.id.tvNickname)
    }
    private val loginTipView by lazy {
        findViewById<TextView>(R.id.tvLoginTip)
    }
    private val syncView by lazy {
        findViewById<View>(R.id.llSync)
    }
    private val logoutView by lazy {
        findViewById<View>(R.id.llLogout)
    }
    private val headView by lazy {
        findViewById<ImageView>(R.id.ivHead)
    }
    private val loginView by lazy {
        findViewById<View>(R.id.llLogin)
    }
    private val subsView by lazy {
        findViewById<View>(R.id.llSubs)
    }

    /**
     * A single downloader serves the whole activity. refreshUserInfo replaces its cache factory on
     * every call, and onDestroy stops it.
     */
    private val fileDownloader: FileDownloader = FileDownloader()
    /**
     * Holds the result of the last refreshUserInfo: true only if a current user was found then.
     * The login row and startSync read it rather than querying the helper.
     */
    private var loggedIn: Boolean = false

    /**
     * Initialized with callbacks in onCreate, fed activity results in onActivityResult, and asked
     * to log out from the logout dialog.
     */
    private val loginHelper = LoginHelper()
    /**
     * 格式化 上次同步时间
     */
    private fun formatLastSyncTime(): String {
        // Passed to Date as epoch milliseconds, so a value of zero or below (never synced) shows
        // "- -". Any positive value is formatted in the device's default time zone.
        val lastSyncTime = SubscriptionPrefs.instance.lastSyncTime
        return if (lastSyncTime <= 0) {
            "- -"
        } else {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val lastSyncTimeStr = format.format(Date(lastSyncTime))
            lastSyncTimeStr
        }
    }

    /**
     * With no user, this resets the nickname and tip and hides logout but leaves headView alone,
     * so logout resets the avatar itself. With a user, it turns sync on for the uid, sets the
     * nickname and a tip that depends on subscription state, then downloads the avatar.
     */
    private fun refreshUserInfo() {
        // 获取已登录用户
        val currentUser = LoginHelper.getCurrentUser()
        if (currentUser == null) {
            loggedIn = false
            // 获取不到登录用户
            nicknameView.text = getString(R.string.setting_login_nickname_def)  // 默认昵称
            loginTipView.text = getString(R.string.setting_login_tip_1) // 未登录状态提示
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift
            // between states.
            logoutView.visibility = View.INVISIBLE  // 隐藏登出按钮
        } else {
            val uid = currentUser.uid

            // 启用同步
            SaveHelper.enableSync(uid)

            // 获取到用户信息
            nicknameView.text = currentUser.displayName // 展示昵称
            loggedIn = true
            logoutView.visibility = View.VISIBLE    // 展示登出按钮

            // 是否订阅
            val isSub = SubscriptionPrefs.instance.isAllUnlocked

            // 设置左下角提示文案
            if (isSub) {
                // 订阅用户
                val lastSyncTimeStr = formatLastSyncTime()
                // Subscribers see the formatted last-sync time in the tip. Non-subscribers get a
                // fixed prompt instead.
                loginTipView.text = getString(R.string.setting_login_tip_4, lastSyncTimeStr)
            } else {
                // 非订阅用户
                loginTipView.text = getString(R.string.setting_login_tip_2)
            }

            // A user without a photo (the URL is nullable) keeps the default avatar.
            val photoUrl = currentUser.photoUrl ?: return

            // Every URL maps to one file per uid. Because isCacheValid always returns false, the
            // file is never reused, so each refresh downloads the photo again and overwrites it.
            fileDownloader.setCacheFactory(object : FileDownloader.CacheFactory {
                override fun getCacheFile(url: String): File {
                    val headImagePath = StoragePaths.getHeadImagePath(currentUser.uid)
                    return File(headImagePath)
                }

                override fun isCacheValid(url: String, file: File): Boolean {
                    // 没有头像时 或者 发生变化时，都下载
                    return false
                }

            })

            fileDownloader.download(
                photoUrl.toString(),
                object : FileDownloader.Listener {
                    override fun onResult(
                        info: FileDownloader.DownloadInfo,
                        result: FileDownloader.DownloadResult
                    ) {
                        // Only a finished download replaces the avatar. Any other status leaves
                        // whatever image is already shown.
                        if (result.status == FileDownloader.STATE_DONE) {
                            ImageLoader.instance.display(headView, info.path)
                        }
                    }
                })
        }
    }

    /**
     * Opens the purchase dialog tagged with the "setting" scene and popup id. Closing it triggers
     * refreshUserInfo, so a purchase made inside it updates the tip.
     */
    private fun showSettingPopup() {
        val buyDialog = BuyDialog(this)

        // 传递数据
        val bundle = Bundle()
        bundle.putString("scene", "setting")
        bundle.putString("popup_id", "setting") // 通过setting页面弹出
        buyDialog.arguments = bundle

        buyDialog.setDismissListener {
            refreshUserInfo()
        }
        buyDialog.show(fragmentManager, "setting")
    }

    /**
     * - 普通模式:
     *      - 会弹窗
     * - 高级模式:
     *      - 跳转
     */
    private fun openSubsPage() {
        // 是否订阅
        if (SubscriptionPrefs.instance.isAllUnlocked) {
            // 订阅用户
            startActivity(Intent(this, SettingSubsInfoActivity::class.java))
        } else {
            // 查询订阅状态
            EasyBilling2.queryPurchases("subs") { result, purchases ->
                if (result.isSuccess && purchases.isNotEmpty()) {
                    // 查询到订阅
                    startActivity(Intent(this, SettingSubsInfoActivity::class.java))
                } else {
                    // 未查询到订阅
                    showSettingPopup()
                }
            }
        }
    }

    private fun startSync() {
        // Tapping sync redirects through other rows: no login opens the login row, and no
        // subscription does what the subscription row does.
        if (loggedIn) {
            // When subscribed, the tip switches to the in-progress text. Both dialog outcomes then
            // call refreshUserInfo, which puts back the subscribed tip with the newest sync time.
            if (SubscriptionPrefs.instance.isAllUnlocked) {
                // 设置左下角提示文案
                loginTipView.text = getString(R.string.setting_login_tip_3)
                val syncProgressDialog = SyncProgressDialog(this)

                syncProgressDialog.setListener(object : SyncProgressDialog.SyncListener {
                    override fun onFail() {
                        refreshUserInfo()
                    }

                    override fun onSuccess() {
                        refreshUserInfo()
                    }

                })
                syncProgressDialog.show()
            } else {
                // The subscription row's action: a simulated click on the row would fall within
                // this click's double-tap guard and be dropped.
                openSubsPage()
            }
        } else {
            // Runs the login row's listener directly. That listener has no fast-click guard, and
            // since loggedIn is false here it opens the login dialog.
            loginView.callOnClick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is forwarded to loginHelper whatever its request code; any
        // filtering is left to the helper.
        super.onActivityResult(requestCode, resultCode, data)
        // 登录回调
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The system back path plays the same transition and logs the same event as the back arrow, so
     * both exits report alike.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.main_activity_anim_enter,
            R.anim.setting_activity_anim_exit
        )
        EventReporter.logEvent("main", "login_success")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_layout)

        // Fullscreen flags plus immersive-sticky hide both system bars; a swipe shows them only
        // briefly.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        EventReporter.register(messageReceiver)

        // Acts only when signed out; a signed-in tap does nothing. There is no isFastClick check,
        // unlike the other rows.
        loginView.setOnClickListener {
            // 点击头像的逻辑
            if (!loggedIn) {
                LoginDialog(this).apply {
                    // 设置点击事件
                    setCallback(object : LoginDialog.Callback {
                        override fun onGoogleClick() {
                            this@SettingPageActivity.loginHelper.loginWithGoogle()
                        }

                        override fun onFacebookClick() {
                            this@SettingPageActivity.loginHelper.loginWithFacebook()
                        }

                        override fun onCancel() {}
                    })
                    show()
                }
            }
        }

        subsView.setOnClickListener {
            // Each row repeats this guard: a tap that isFastClick rejects returns without doing
            // anything.
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener
            } else {
                openSubsPage()
            }
        }

        findViewById<View>(R.id.llFeedback).setOnClickListener {
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener
            } else {
                // Opens the feedback screen for the app-wide user id.
                IxtafenFeedback.launch(this, App.component.userId, "YOUR_FEEDBACK_APP_KEY")
            }
        }

        findViewById<View>(R.id.llPrivacy).setOnClickListener {
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener
            } else {
                sdkX.showPrivatePolicy(this)
            }
        }

        findViewById<View>(R.id.llTerm).setOnClickListener {
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener
            } else {
                sdkX.showTerms(this)
            }
        }

        syncView.setOnClickListener {
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener;
            } else {
                startSync()
            }
        }

        // The back arrow has no fast-click guard. It finishes first and then sets the exit
        // transition.
        findViewById<View>(R.id.ivBack).setOnClickListener {
            EventReporter.logEvent("main", "login_success")
            finish()
            overridePendingTransition(
                R.anim.main_activity_anim_enter,
                R.anim.setting_activity_anim_exit
            )
        }

        logoutView.setOnClickListener {
            if (ClassLoaderUtil.isFastClick()) {
                return@setOnClickListener
            } else {
                LogoutDialog(this).apply {
                    setCallback(object : LogoutDialog.Callback {
                        // The avatar cache is removed before logout() so that the path is built
                        // from the uid of the user being signed out.
                        override fun onConfirm() {
                            // 删除头像缓存
                            val currentUser = LoginHelper.getCurrentUser()
                            if (currentUser != null) {
                                val headImagePath = StoragePaths.getHeadImagePath(
                                    currentUser.uid
                                )
                                val file = File(headImagePath)
                                // The boolean result is ignored, so a file that is missing simply
                                // stays missing.
                                file.delete()
                            }

                            // Needed because refreshUserInfo's signed-out branch never resets the
                            // avatar.
                            headView.setImageResource(R.drawable.ic_touxiang_normal)

                            // 禁用同步
                            SaveHelper.enableSync("")

                            loginHelper.logout()
                            // Refreshing after logout sets loggedIn to false and hides the logout
                            // row.
                            refreshUserInfo()
                        }

                        override fun onCancel() {}
                    })
                    show()
                }
            }
        }

        // 初始化
        loginHelper.initialize(this, object : LoginHelper.LoginCallback {
            // A null user counts as failure and only logs. For a real user it refreshes the
            // header, re-enables sync and reports the login.
            override fun onSuccess(user: FirebaseUser?) {
                if (null != user) {
                    IxtafenLog.i("登录成功:${user?.displayName}")

                    // 展示个人信息
                    refreshUserInfo()

                    val uid = user.uid

                    // 启用同步
                    SaveHelper.enableSync(uid)

                    // Uses the namespace "login" and action "success" with a "nickname" value, the
                    // same keys LoginMessageReceiver reads.
                    EventReporter.logEventWithParams(
                        "login",
                        "success",
                        EventParams.Builder()
                            .put("nickname", user?.displayName)
                            .build()
                    )
                } else {
                    IxtafenLog.e("登录失败:用户信息为null")
                }
            }

            // Failure is only logged and reported; the header stays as it was.
            override fun onFail(message: String?) {
                IxtafenLog.e("登录失败:$message")
                EventReporter.logEvent("login", "fail")
            }

        })

        // 显示用户信息
        refreshUserInfo()
    }

    /**
     * Unregisters the receiver paired with onCreate, stops the downloader and clears the
     * ImageLoader.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventReporter.unregister(messageReceiver)
        fileDownloader.stop()
        ImageLoader.instance.clear()
    }

    /**
     * An inner class so it can write nicknameView. It acts only on the "success" action and
     * ignores all others; the nickname it sets may be null.
     */
    private inner class LoginMessageReceiver : EventReceiver() {
        override fun onGetNameSpace(): String {
            return "login"
        }

        override fun onReceive(message: EventMessage) {
            if ("success" == message.action) {
                val nickname = message.getString("nickname")
                nicknameView.text = nickname
            }
        }

    }
}
