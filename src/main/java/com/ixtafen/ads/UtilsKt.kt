/*
 * Holds the process-wide state and helper routines that start the attribution, analytics and
 * policy SDKs. readSdkxStrings fills the sdkxValues map from resources, and every later step reads
 * that map through getSdkxValue. So it must run before init, initAdjust, initUmeng or resumeSdks,
 * which skip any SDK whose id is empty or "dummy". Once registerNetworkCallback runs, connectivity
 * is cached in networkConnected and passed to every registered listener, and networkExecutor holds
 * work until a connected event arrives. The unique id, channel, signature hash and a memory bucket
 * are reported to YFDataAgent, and an early attribution is held in lastAttribution until that
 * agent reports success.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.sdkx.EventEndPoint.YF
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

import app.ads.ActivityAnalyticsListener
import com.ixtafen.ads.ActivityLifecycleCallbacksAdapter as ActivityLifecycleAdapter
import com.ixtafen.ads.AdjustLifecycleEventObserver as AdjustActivityCallbacks
import app.ads.StringResolver

import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlin.concurrent.thread

internal var initialized = false
/**
 * Set only in the YFDataAgent success callback; until then the Adjust attribution listener stores
 * its result in lastAttribution instead of sending the channel.
 */
internal var yfInitialized = false
/**
 * Assigned by the activity watcher to the latest created, started or resumed activity whose class
 * name contains none of the ignored package prefixes; reading it before any assignment throws, as
 * with any uninitialized lateinit.
 */
internal lateinit var currentActivity: Activity
/**
 * Keeps an attribution that arrived before YFDataAgent finished initializing, so onInitSuccess can
 * send its tracker name as the channel.
 */
private var lastAttribution: AdjustAttribution? = null
/**
 * True when either system property reads 1, true or on in any letter case; it selects the Adjust
 * sandbox environment and turns on verbose SDK logging.
 */
internal val testMode = isSystemPropertyEnabled("debug.sdkx.test") ||
        isSystemPropertyEnabled("debug.ixtafen.test")
/**
 * Gates logInfo and logError unless a caller passes always = true.
 */
internal val logEnabled = isSystemPropertyEnabled("debug.sdkx.log") ||
        isSystemPropertyEnabled("debug.ixtafen.log")

/**
 * Starts as true, so work passes straight through networkExecutor until registerNetworkCallback
 * reads the real state.
 */
private var networkConnected = true
/**
 * Listeners told of each connectivity change; the copy-on-write list lets the system callback
 * iterate while other code adds listeners.
 */
private val networkCallbacks = CopyOnWriteArrayList<(Boolean) -> Unit>()

/**
 * Runs a command at once while connected, otherwise queues it; the listener added in init drains
 * the queue on the thread that delivers the connectivity callback.
 */
internal val networkExecutor = object : Executor {
    private val pendingCommands = CopyOnWriteArrayList<Runnable>()

    init {
        addNetworkCallback { isConnected ->
            if (isConnected && pendingCommands.isNotEmpty()) {
                // Queued commands run in the order they were added, then the whole list is
                // cleared.
                pendingCommands.forEach { it.run() }
                pendingCommands.clear()
            }
        }
    }

    override fun execute(command: Runnable) {
        if (networkConnected) {
            command.run()
        } else {
            pendingCommands.add(command)
        }
    }
}

/**
 * Configuration strings keyed by resource name, filled by readSdkxStrings and putSdkxValue and
 * read through getSdkxValue, which turns a missing key into an empty string.
 */
private val sdkxValues = mutableMapOf<String, String>()
/**
 * Empty until initUniqueId loads it from preferences or receives the Adjust adid callback.
 */
internal var uniqueId = ""
/**
 * Compared with SdkX.channel, together with "Google Play", to decide whether the overseas account
 * and link handling apply in the policy dialogs.
 */
private var defaultChannel = "oversea"

/**
 * Starts YFDataAgent and, on success, sends what could not be sent earlier: a held attribution's
 * tracker name, the channel on the first success only, and the signature hash.
 */
internal fun initDataAgent(context: Context) {
    if (logEnabled || testMode) {
        YFDataAgent.setLogSwitch(true)
    }
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }

        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            yfInitialized = true
            // Only a non-empty tracker name is sent as the channel.
            lastAttribution?.trackerName?.takeIf { !TextUtils.isEmpty(it) }?.let {
                SdkX.channel(it, YF)
            }
            // The hasSetChannel flag is written before the send, so the current channel is
            // reported once per app data: the first launch reports it and later launches skip it.
            if (!context.getAdsPreferences().getBoolean("hasSetChannel", false)) {
                context.getAdsPreferences().edit {
                    putBoolean("hasSetChannel", true)
                }
                SdkX.channel(SdkX.channel, YF)
            }
            SdkX.trackApplicationSignature(YF, false, getSignatureHash(context))
        }
    })
}

/**
 * True when the manifest application entry has no APP_STORE meta-data string, including when there
 * is no meta-data bundle at all.
 */
private fun hasNoAppStore(context: Context) =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("APP_STORE") == null

/**
 * Matches case-insensitively, so "TRUE" or "On" enables; an unreadable property gives an empty
 * string and so false.
 */
private fun isSystemPropertyEnabled(systemSdkxKey: String) =
    listOf("1", "true", "on").contains(getSystemProperty(systemSdkxKey).lowercase(Locale.ROOT))

/**
 * Treats both the empty string and the literal "dummy" as not configured.
 */
internal fun isValidValue(value: String) = (value.isNotEmpty()) && value != "dummy"

internal fun isInvalidValue(value: String) = !isValidValue(value)

/**
 * Writes under the SdkX tag only when logging is enabled, unless always forces it; logError
 * follows the same rule.
 */
internal fun logInfo(msg: String, always: Boolean = false) {
    if (logEnabled || always) {
        Log.i("SdkX", msg)
    }
}

internal fun logError(msg: String, always: Boolean = false) {
    if (logEnabled || always) {
        Log.e("SdkX", msg)
    }
}

/**
 * Private preferences file holding the unique id and the one-time flags hasSetChannel and
 * hasTrackAutoEvents2.
 */
private fun Context.getAdsPreferences() = getSharedPreferences(".ads", Context.MODE_PRIVATE)

/**
 * Resolves every known configuration key by resource name into sdkxValues, then works out
 * single-activity mode and registers the process lifecycle observer.
 */
internal fun readSdkxStrings(context: Context) {
    val stringResolver = StringResolver(context)
    listOf(
        "sdkX_videoId", "sdkX_interstitialId", "sdkX_bannerId", "sdkX_splashId", "sdkX_nativeId",
        "sdkX_appId", "sdkX_appKey", "sdkX_appSecret", "sdkX_adLtvKey", "sdkX_mediaId",
        "sdkX_admobId", "sdkX_facebookId", "sdkX_umengId", "sdkX_umengPushSecret", "sdkX_adjustId",
        "sdkX_easId", "sdkX_splashDesc", "sdkX_splashTitle", "sdkX_videoBizId",
        "sdkX_interstitialBizId", "sdkX_bannerBizId", "sdkX_splashBizId", "sdkX_amazon_appId",
        "sdkX_amazon_bannerId", "sdkX_amazon_bannerId2", "sdkX_hotInterstitialId",
        "sdkX_admob_splashId", "sdkX_mintegral_appId", "sdkX_mintegral_appKey", "sdkX_pangle_appId",
        "sdkX_ixtafen_app_id",

        "sdkX_account", "sdkX_custom_account", "sdkX_custom_email", "sdkX_single_activity",
        "sdkX_policy_checkbox", "sdkX_initAdUnitIds", "sdkX_anti_addiction", "sdkX_max_cmp",
        "sdkX_policy_url", "sdkX_terms_url", "sdkX_ads_revenue_not_track", "sdkX_adjustTracker",
        "sdkX_check_app_update", "sdkX_facebookToken", "sdkX_ixtafen_app_secret"
    ).forEach {
        sdkxValues[it] = stringResolver.getStringByName(it)
    }
    // The !! holds because the key was just put into the map above; an invalid value means no
    // explicit setting, so engine detection runs.
    if (isInvalidValue(sdkxValues["sdkX_single_activity"]!!)) {
        // single activity engines are detected by the presence of their player classes
        var isUnity = false
        listOf<String>(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid",
        ).forEach {
            // Stops probing after the first engine class is found; a missing class throws inside
            // safeRun and leaves the flag false.
            if (!isUnity) {
                safeRun { isUnity = Class.forName(it) != null }
            }
        }
        // Stored as "true" or "false"; init reads it with toBoolean to decide whether to skip the
        // activity watcher.
        sdkxValues["sdkX_single_activity"] = isUnity.toString()
    }

    registerLifecycleObserver(context)
}

/**
 * Adds lifecycle callbacks only for SDKs whose ids are configured: two for Adjust and one for
 * Umeng.
 */
private fun registerAdSdkCallbacks(context: Application) {
    if (isValidValue(getSdkxValue("sdkX_adjustId"))) {
        context.registerActivityLifecycleCallbacks(AdjustActivityCallbacks())
        context.registerActivityLifecycleCallbacks(SdkLifecycleObserver())
    }
    if (isValidValue(getSdkxValue("sdkX_umengId"))) {
        context.registerActivityLifecycleCallbacks(ActivityAnalyticsListener())
    }
}

/**
 * Keeps currentActivity pointing at the app's own foreground activity and ignores activities from
 * the listed third-party packages.
 */
private fun registerActivityWatcher(application: Application) {
    application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
        private val ignoredPackages = listOf(
            "com.bytedance", "com.mbridge", "com.anythink", "cn.com.chinatelecom", "cn.m4399",
            "com.kwad", "com.qq", "com.ss.android", "com.tencent", "com.huawei", "com.baidu",
            "com.google", "com.android", "com.applovin", "com.chartboost", "com.inmobi",
            "com.facebook", "com.vungle", "com.smaato", "com.adcolony", "com.ironsource",
            "com.fyber", "com.unity3d", "com.alxad", "com.amazon", "net.pubnative.lite",
            "sg.bigo.ads", "io.bidmachine", "com.renlarix"
        )

        private fun checkActivity(activity: Activity) {
            val pckName = activity.javaClass.name
            // Uses substring matching on the full class name, so a listed prefix anywhere in the
            // name causes it to be ignored; a class under com.google.android, for example, is
            // skipped.
            if (ignoredPackages.all { !pckName.contains(it) }) {
                currentActivity = activity
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            checkActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            checkActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            checkActivity(activity)
        }
    })
}

/**
 * Seeds networkConnected from the active network, then keeps it current: on API 21 and up through
 * a NetworkCallback on an unfiltered request, below that through the connectivity broadcast.
 */
internal fun registerNetworkCallback(context: Context) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    networkConnected = cm.activeNetworkInfo?.isConnected == true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cm.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // Any network becoming available counts as connected, so listeners, including the
                // executor's queue drain, receive true.
                networkConnected = true
                networkCallbacks.forEach { it(true) }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // Losing one network does not mean offline, so the active network is checked
                // again; dropping Wi-Fi while mobile data stays up keeps the state true.
                networkConnected = cm.activeNetworkInfo?.isConnected == true
                networkCallbacks.forEach { it(networkConnected) }
            }
        })
    } else {
        val expectAction = ConnectivityManager.CONNECTIVITY_ACTION
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Reacts only to the connectivity action, matched by suffix.
                if (intent?.action != null && intent.action!!.endsWith(expectAction)) {
                    networkConnected = cm.activeNetworkInfo?.isConnected == true
                    networkCallbacks.forEach { it(networkConnected) }
                }
            }
        }, IntentFilter(expectAction))
    }
}

/**
 * Runs block and catches any Throwable, printing it, logging its message and then calling
 * fallback; the result is Unit either way.
 */
internal fun safeRun(fallback: () -> Unit = {}, block: () -> Unit) = try {
    block()
} catch (e: Throwable) {
    e.printStackTrace()
    logInfo(e.message.toString())
    fallback()
}

internal fun setDefaultChannel(channel: String) {
    defaultChannel = channel
}

/**
 * Lets callers set or override a configuration value; a later readSdkxStrings call overwrites any
 * key it resolves.
 */
fun putSdkxValue(key: String, value: String) {
    sdkxValues[key] = value
}

/**
 * On the first run, requests the Adjust attribution and adid, uses the adid or a random UUID when
 * it is null or empty, then stores and reports it once. Later runs only read the stored id. Until
 * the asynchronous callback fires, uniqueId stays empty.
 */
@SuppressLint("HardwareIds")
private fun initUniqueId(context: Context) {
    val ads = context.getAdsPreferences()
    if (!ads.contains("sdkx_uniqueId")) {
        Adjust.getAttribution(::trackAttribution)
        Adjust.getAdid { adid ->
            logInfo("adjust adid $adid")
            uniqueId = if (adid.isNullOrEmpty()) UUID.randomUUID().toString() else adid
            SdkX.uniqueId(uniqueId, YF)
            ads.edit {
                putString("sdkx_uniqueId", uniqueId)
            }
        }
    } else {
        uniqueId = ads.getString("sdkx_uniqueId", "")!!
    }
}

/**
 * Sends network and tracker name as once-only user attributes; a null attribution sends nothing.
 */
private fun trackAttribution(attribution: AdjustAttribution?) {
    attribution?.run {
        YFDataAgent.trackAttributionUserOnce(network, trackerName)
    }
}

/**
 * Installs a link handler only for overseas channels that have an account configured; otherwise
 * the builder's own link handling stays in place.
 */
@SuppressLint("NewApi")
fun showPolicyDialog(builder: PrivatePolicyDialog.Builder) {
    // Either a predefined account, or a custom account together with its email, counts as
    // configured.
    val account = isValidValue(getSdkxValue("sdkX_account")) ||
            (isValidValue(getSdkxValue("sdkX_custom_account")) &&
                    isValidValue(getSdkxValue("sdkX_custom_email")))
    if (listOf("Google Play", defaultChannel).contains(SdkX.channel) && account) {
        builder.setUrlSpanMapper { span ->
            object : URLSpan(span.url) {
                private var lastClickTime = 0L

                override fun onClick(widget: View) {
                    // Ignores clicks within 500 ms of the last handled one; a second tap at 300 ms
                    // does nothing.
                    if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                        if (widget.context is Activity) {
                            // Links whose URL starts with "private" open the privacy policy, and
                            // all others open the terms.
                            if (span.url.startsWith("private")) {
                                SdkX.showPrivatePolicy(widget.context as Activity)
                            } else {
                                SdkX.showTerms(widget.context as Activity)
                            }
                        } else {
                            // Without an Activity context, the content is shown in a web dialog
                            // instead.
                            showPolicyWebDialog(widget.context, span.url.startsWith("private"))
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            }
        }
    }
    builder.show()
}

/**
 * Builds and shows, on the main thread, a full-screen dialog with a WebView that renders locally
 * generated policy HTML and a close button at the top right.
 */
internal fun showPolicyWebDialog(context: Context, isPrivate: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        val container = FrameLayout(context)
        val isZhibo = SdkX.channel == "zhibo"
        val defaultThemeId = R.style.SdkX_FullScreenDialog
        // the zhibo channel may supply its own full screen dialog style
        val themeId = if (isZhibo) {
            // getIdentifier returns 0 when the app defines no such style, which falls back to the
            // default theme.
            val dialogThemeId = context.resources.getIdentifier(
                "ZhiboFullScreenDialog", "style", context.packageName)
            if (dialogThemeId != 0) dialogThemeId else defaultThemeId
        } else {
            defaultThemeId
        }
        // The zhibo channel uses a plain AppCompatDialog and other channels an AlertDialog; both
        // host the same container.
        val dialog = if (isZhibo) {
            AppCompatDialog(context, themeId).apply {
                setContentView(container)
            }
        } else {
            AlertDialog.Builder(context, themeId).run {
                setView(container)
                create()
            }
        }
        val webView = WebView(context)
        val contentBuilder = EwPolicySDK.createPolicyContentBuilder(context)
            .setContentType(if (isPrivate) 1 else 2)
        // Account order: a predefined account named in configuration; else a custom account and
        // email under the region account, with the last flag true only off the overseas channels;
        // else the region default.
        listOf("Google Play", defaultChannel).contains(SdkX.channel).let { overseas ->
            var accountSet = false
            if (isValidValue(getSdkxValue("sdkX_account"))) {
                // valueOf throws if the configured name matches no enum constant.
                contentBuilder.setAccount(EwPolicySDK.PolicyAccount.valueOf(getSdkxValue("sdkX_account")))
                accountSet = true
            } else {
                val customAccount = getSdkxValue("sdkX_custom_account")
                if (isValidValue(customAccount) && isValidValue(getSdkxValue("sdkX_custom_email"))) {
                    contentBuilder.setAccount(
                        if (overseas) EwPolicySDK.PolicyAccount.GP_IXTAFEN
                        else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
                    if (overseas) {
                        contentBuilder.setCustomAccount(
                            customAccount, getSdkxValue("sdkX_custom_email"),
                            false)
                    } else {
                        contentBuilder.setCustomAccount(
                            customAccount, getSdkxValue("sdkX_custom_email"),
                            true)
                    }
                    accountSet = true
                }
            }
            if (!accountSet) {
                contentBuilder.setAccount(
                    if (overseas) EwPolicySDK.PolicyAccount.GP_IXTAFEN
                    else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
                logInfo("policy account not set, default value used")
            }
        }

        val html = contentBuilder.build()
        // With a null base URL and history URL, the HTML is loaded as inline UTF-8 data.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null)

        // -1 is MATCH_PARENT for the web view; the close button below uses -2, WRAP_CONTENT.
        container.addView(webView, FrameLayout.LayoutParams(-1, -1))
        val closeButton = ImageButton(context).apply {
            setBackgroundResource(R.drawable.sdkx_close)
            setOnClickListener {
                dialog.dismiss()
            }
        }
        // Converts 16 dp to pixels, giving 48 px at density 3.0.
        val margin = (16 * context.resources.displayMetrics.density).toInt()
        container.addView(
            closeButton, FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.RIGHT
                topMargin = margin
                rightMargin = margin
            })

        dialog.show()
    }
}

/**
 * Hashes each signing certificate with SHA, Base64-encodes it, sorts the results and joins them
 * with spaces. The sort keeps the output the same whatever the certificate order. An exception
 * returns whatever was already collected, which may be an empty string.
 */
@SuppressLint("PackageManagerGetSignatures")
private fun Context.computeSignatureHash(): String {
    var signatures: Array<Signature>? = null
    val signList = mutableListOf<String>()
    try {
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        signatures = info.signatures
        // On API 28 and up, falls back to the signing certificates when the legacy signatures
        // field is empty.
        if ((signatures.isNullOrEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = packageManager.getPackageInfo(
                packageName,
                /** 134217728 = [PackageManager.GET_SIGNING_CERTIFICATES] */
                134217728
            ).signingInfo.apkContentsSigners
        }
        signatures?.forEach {
            val mds = MessageDigest.getInstance("SHA")
            mds.update(it.toByteArray())
            // Base64.DEFAULT ends each value with a newline, and that newline stays inside the
            // joined string.
            signList.add(Base64.encodeToString(mds.digest(), Base64.DEFAULT))
        }
        signList.sort()

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return signList.joinToString(" ")
}

/**
 * Schedules the device-memory event 500 ms later on the main looper, unless the
 * hasTrackAutoEvents2 flag is already set.
 */
internal fun scheduleAutoEvents(context: Context) {
    val prefs = context.getAdsPreferences()
    if (!prefs.getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({ trackAutoEventsOnce(context) }, 500)
    }
}

internal fun getSignatureHash(context: Context) = context.computeSignatureHash()

/**
 * The flag is written after tracking, so an exception inside trackDeviceMemory leaves it unset and
 * the event is tried again on the next call.
 */
private fun trackAutoEventsOnce(context: Context) {
    trackDeviceMemory(context)
    val prefs = context.getAdsPreferences()
    prefs.edit { putBoolean("hasTrackAutoEvents2", true) }
}

/**
 * Listeners receive true or false on each change; none is ever removed, so they live as long as
 * the process.
 */
internal fun addNetworkCallback(callback: (Boolean) -> Unit) {
    networkCallbacks.add(callback)
}

/**
 * Rounds total RAM down to a 0.5 GB step: memory in MiB is divided by 512 and truncated, then
 * halved. For example, 3900 MiB gives 7 steps and the string "3.5GB".
 */
@SuppressLint("NewApi")
private fun trackDeviceMemory(context: Context) {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    val memInfo = ActivityManager.MemoryInfo()
    am.getMemoryInfo(memInfo)

    val totalMemory = memInfo.totalMem.toDouble()
    val dim = totalMemory / 1024 / 1024
    val formattedValue = ((dim / 512).toInt() * 0.5).toString() + "GB"
    SdkX.deviceMemory(formattedValue, YF)
}

/**
 * Returns the cached connection state; when offline it also posts the policy dialog to the UI
 * thread, while the caller gets false at once.
 */
internal fun ensureNetworkConnected(activity: Activity): Boolean {
    return networkConnected.also {
        if (!it) {
            activity.runOnUiThread {
                showPolicyFromActivity(activity)
            }
        }
    }
}

/**
 * Reads the IAB TCF purpose consents string, one 1 or 0 per purpose, and reports the Google DMA
 * options to Adjust. Indexes 2 and 3 are purposes 3 and 4, and indexes 0 and 6 are purposes 1 and
 * 7.
 */
internal fun applyConsentToAdjust(context: Context, isEea: Boolean) {
    val tcString = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("IABTCF_PurposeConsents", "")!!
    // Index 6 is read, so at least seven characters are required. Without a usable string, only
    // non-EEA users get a report, with both options granted, and EEA users get none.
    if (tcString.isNotEmpty() && tcString.length > 6) {
        val isAdPersonalizationAllowed = (tcString[2] == '1' && tcString[3] == '1')
        val isAdUserDataAllowed = tcString[0] == '1' && tcString[6] == '1'
        val thirdPartySharing = AdjustThirdPartySharing(null).apply {
            addGranularOption("google_dma", "eea", if (isEea) "1" else "0")
            addGranularOption("google_dma", "ad_personalization", if (isAdPersonalizationAllowed) "1" else "0")
            addGranularOption("google_dma", "ad_user_data", if (isAdUserDataAllowed) "1" else "0")
        }
        Adjust.trackThirdPartySharing(thirdPartySharing)
    } else if (!isEea) {
        val thirdPartySharing = AdjustThirdPartySharing(null).apply {
            addGranularOption("google_dma", "eea", "0")
            addGranularOption("google_dma", "ad_personalization", "1")
            addGranularOption("google_dma", "ad_user_data", "1")
        }
        Adjust.trackThirdPartySharing(thirdPartySharing)
    }
}

private fun showPolicyFromActivity(activity: Activity) {
    EwPolicySDK.newPolicyDialogBuilder(activity).show()
}

/**
 * first_channel is written set-once, so later calls keep the first value; other keys are
 * overwritten.
 */
internal fun trackUserProperty(key: String, value: Any) {
    if ("first_channel" == key) {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

/**
 * The observer follows the whole process lifecycle rather than any one activity.
 */
private fun registerLifecycleObserver(context: Context) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

/**
 * Resumes session tracking only for SDKs with configured ids; initAdjust calls it when started
 * from an activity that is already resumed.
 */
internal fun resumeSdks(context: Context) {
    if (isValidValue(getSdkxValue("sdkX_adjustId"))) {
        Adjust.onResume()
    }
    if (isValidValue(getSdkxValue("sdkX_umengId"))) {
        MobclickAgent.onResume(context)
    }
}

internal fun getSdkxValue(name: String) = sdkxValues[name].orEmpty()

/**
 * Calls the hidden SystemProperties.get by reflection; any failure returns an empty string, which
 * callers treat as disabled.
 */
internal fun getSystemProperty(propName: String) = try {
    val spClz = Class.forName("android.os.SystemProperties")
    val method = spClz.getMethod("get", String::class.java)
    method.invoke(null, propName).toString()
} catch (e: Exception) {
    e.printStackTrace()
    ""
}

/**
 * Configures Adjust only when an id is set; the lifecycle callbacks are registered and the SDKs
 * resumed either way, and each step checks its own id.
 */
internal fun initAdjust(context: Context, attributionChange: ((AdjustAttribution) -> Unit)? = null) {
    if (isValidValue(getSdkxValue("sdkX_adjustId"))) {
        AdjustConfig(
            context, getSdkxValue("sdkX_adjustId"),
            if (testMode) "sandbox" else "production"
        ).apply {
            if (testMode || logEnabled) {
                setLogLevel(LogLevel.VERBOSE)
            }

            getSdkxValue("sdkX_adjustTracker").takeIf { isValidValue(it) }?.let { setDefaultTracker(it) }

            // Forwards each change to the caller first. It sends the tracker name as the channel
            // if YFDataAgent is ready, else holds the attribution for onInitSuccess, and in both
            // cases records it as a once-only attribute.
            setOnAttributionChangedListener { attribution ->
                attributionChange?.invoke(attribution)
                if (yfInitialized) {
                    if (!TextUtils.isEmpty(attribution.trackerName)) {
                        SdkX.channel(attribution.trackerName, YF)
                    }
                } else {
                    lastAttribution = attribution
                }

                YFDataAgent.trackAttributionUserOnce(attribution.network, attribution.trackerName)
            }

            getSdkxValue("sdkX_facebookId").takeIf { isValidValue(it) }?.let { setFbAppId(it) }

            Adjust.initSdk(this)
        }
    }
    val application = context.applicationContext as Application
    registerAdSdkCallbacks(application)
    // An activity that is already resumed has passed its resume callback, so the SDKs are resumed
    // here instead.
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        resumeSdks(context)
    }
}

/**
 * Loads the unique id, can turn on device-id reading and remote-config auto-update,
 * pre-initializes Umeng, registers the activity watcher unless single-activity mode is on, and
 * starts YFDataAgent. readSdkxStrings must run first so the values exist.
 */
internal fun init(
    context: Application, synchronizeDevice: Boolean, registerActivityWatcher: Boolean,
    initDataAgent: Boolean
) {
    initUniqueId(context)
    if (synchronizeDevice) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance()
            .setConfigSettings(
                RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build()
            )
    }

    val umengId = getSdkxValue("sdkX_umengId")
        .takeIf { isValidValue(it) }
    if (umengId != null) {
        UMConfigure.preInit(context, umengId, SdkX.channel)
    }

    // A missing value, or any value other than "true", reads as false, so the watcher is
    // registered.
    if (registerActivityWatcher && !getSdkxValue("sdkX_single_activity").toBoolean()) {
        registerActivityWatcher(context)
    }

    if (initDataAgent) {
        initDataAgent(context.run {
            if (hasNoAppStore(this)) {
                // without APP_STORE meta-data the application is wrapped
                MetaInjectApplication(this)
            } else {
                this
            }
        })
    }
}

/**
 * On a background thread, records policy consent as granted and then fully initializes Umeng; the
 * push secret is passed as null when it is not configured.
 */
internal fun initUmeng(context: Context) {
    if (isValidValue(getSdkxValue("sdkX_umengId"))) {
        thread {
            UMConfigure.submitPolicyGrantResult(context, true)
            UMConfigure.init(
                context, getSdkxValue("sdkX_umengId"), SdkX.channel, UMConfigure.DEVICE_TYPE_PHONE,
                getSdkxValue("sdkX_umengPushSecret").takeIf { isValidValue(it) })
        }
    }
}
