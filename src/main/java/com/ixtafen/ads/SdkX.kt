/*
 * Implements the SdkXComponent contract as a process-wide singleton that starts AppLovin MAX,
 * Firebase, Umeng, Adjust and the YF data agent during app startup. init(Application) must run
 * first; it configures AppLovin consent settings and starts AppLovin's initialization. launchFlow
 * then runs the requested LaunchAction steps in order through runSequence. When every step
 * succeeds, it starts ads, or hands that work to the AppLovin callback through pendingInitAction.
 * Events and user properties for an endpoint that is not ready yet wait in pendingEvents, and
 * flushPendingEvents replays them once that endpoint is marked ready.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.adcard.AdCardManager
import app.ads.AdHelper
import app.ads.CacheEvent
import app.ads.StringResolver
import app.App
import feedback.EyewindFeedback
import app.policy.PolicyListener
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.VerifyHelper
import java.util.concurrent.CopyOnWriteArrayList

object SdkX : SdkXComponent {
    /**
     * Set in the background by launchFlow, and only when google_app_id resolves to a valid value.
     * While it is null, every Firebase use in this object is skipped: remote config fetches,
     * online params, events and user properties.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Queue shared by trackEvent, setUserProperty and flushPendingEvents. It is copy-on-write, so
     * flushPendingEvents iterates a snapshot while other threads keep adding entries.
     */
    private val pendingEvents=CopyOnWriteArrayList<CacheEvent>()
    /**
     * Reported to the launchFlow callback on success. launchFlow sets it to the first requested
     * action, so with the default list it stays SHOW_POLICY.
     */
    private var currentAction=LaunchAction.SHOW_POLICY

    /**
     * Has two independent halves. The remote config fetch runs when Firebase exists and block or
     * useCache is true. Umeng init, the Umeng replay and Ads.init run when block is true or
     * useCache is false. So useCache=true alone only fetches config, useCache=false only starts
     * Umeng and ads, and block=true does both.
     */
    private fun initSdks(activity: AppCompatActivity, useCache: Boolean, block: Boolean = false) {
        if (firebaseAnalytics != null) {
            if (block || useCache) {
                // Limits fetches to one per hour (3600 s). fetchAndActivate makes the values
                // available to getOnlineParam.
                FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build())
                FirebaseRemoteConfig.getInstance().fetchAndActivate()
            }
        }

        if (block || !useCache) {
            initUmeng(activity)
            // Umeng is marked ready inside this call before the replay, so queued Umeng events are
            // sent now instead of being queued again.
            flushPendingEvents(EventEndPoint.UMENG)
            // Ads start here only after AppLovin's callback has fired; otherwise runSequence
            // defers Ads.init through pendingInitAction.
            if(applovinInitialized) {
                Ads.init(activity)
            }
        }
    }
    /**
     * Cleared only when the policy dialog must be shown. While it stays true, the end of
     * runSequence asks Ads.showSplash(true) once AppLovin is initialized.
     */
    private var deferAdInit = true
    /**
     * If the configured app id is not valid, ad card setup is skipped and adCardEnabled stays
     * false, so hasAdCard and showAdCard do nothing. Purchase verification is initialized in the
     * background either way.
     */
    private fun initRemovableComponent(context: Context) {
        val appId = getSdkxValue("sdkX_ixtafen_app_id")
        if (appId.isValidValue()) {
            runInBackground {
                if (isLogEnabled || isTestMode) {
                    App.setDebug(true)
                    AdCardManager.setDebug(true)
                }
                AdCardManager.initWithAppIdAndChannel(context, appId, getChannel())
                // Set only after the background init finishes. hasAdCard and showAdCard read this
                // flag from other threads, which is why it is volatile.
                adCardEnabled = true
                logMessage("IxtafenAdCard inited")
            }
        }

        runInBackground {
            VerifyHelper.getInstance().init(context)
        }
    }
    /**
     * A single slot that onAppLovinInitialized runs once and then clears. Each new assignment
     * replaces the previous one, so only the last deferred action runs.
     */
    private var pendingInitAction: (() -> Unit)? = null
    @Volatile
    private var applovinInitialized=false

    @Volatile
    private var needsPolicy2 = false

    /**
     * Components deferred by init run here only when consent was still pending at init time
     * (policyOnNeed). applovinInitialized is set before pendingInitAction runs, so a resumed
     * runSequence sees it as true and calls Ads directly instead of deferring again.
     */
    private fun onAppLovinInitialized(
        policyOnNeed: Boolean, initExtra: () -> Unit,
        application: Application,
        config: AppLovinSdkConfiguration
    ) {
        if (policyOnNeed) {
            initExtra()
        }
        // The flag passed to applyConsentToAdjust is true only when AppLovin reports the user's
        // geography as GDPR.
        applyConsentToAdjust(
            application, config.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
        )
        applovinInitialized = true
        pendingInitAction?.invoke()
        pendingInitAction = null
        // The explicit package limits delivery of this broadcast to receivers in this app.
        application.sendBroadcast(Intent("APPLOVIN_INITIALIZED").also { it.setPackage(application.packageName) })
        logMessage("AppLovinSdk inited")
    }
    @Volatile
    private var umengReady = false
    private lateinit var app: Application
    @Volatile
    private var umengIdSet = false
    /**
     * Marks UMENG or ADJUST as ready; YF readiness comes from isYfInitialized instead. Matching
     * entries are removed before the replay, so entries that get queued again are not duplicated.
     * Example: flushing [U:a, Y:b, U:c] for UMENG sends a, then c, and leaves [Y:b].
     */
    private fun flushPendingEvents(endPoint: EventEndPoint) {
        if (endPoint == EventEndPoint.UMENG) {
            umengReady = true
        }else if (endPoint == EventEndPoint.ADJUST){
            adjustReady = true
        }
        if (pendingEvents.isNotEmpty()) {
            val pendingList = mutableListOf<CacheEvent>()
            for (pendingEvent in pendingEvents) {
                if (pendingEvent.endPoint == endPoint) {
                    pendingList.add(pendingEvent)
                }
            }
            pendingEvents.removeAll(pendingList)
            // Matching entries are sent again; one whose SDK is still not ready queues again.
            pendingList.forEach {
                if (it.isEvent) {
                    @Suppress("UNCHECKED_CAST")
                    trackEvent(endPoint, it.key, it.params as Map<String, Any>?)
                } else {
                    // setUserProperty always stores a non-null value in property entries, and this
                    // replay relies on that.
                    setUserProperty(endPoint, it.key, it.value!!)
                }
            }
        }
    }

    @Volatile
    private var adCardEnabled = false
    /**
     * Set by showPolicy on the path where this object shows its own policy dialog. It tells the
     * end of runSequence that the SDKs were already started, so only Ads.init is still needed
     * rather than initSdks.
     */
    private var policyFlowStarted = false
    /**
     * Works as a recursive chain. Each flow gets a callback that moves to index+1 on true, or ends
     * with onDone(thatAction, false) on false, so steps run strictly in order and may finish
     * asynchronously. Example: with [SHOW_POLICY, LOGIN] and the dialog exited, it reports
     * (SHOW_POLICY, false) and LOGIN never runs.
     */
    private fun runSequence(
        actions: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
        index: Int,
        activity: AppCompatActivity,
        onDone: (LaunchAction, Boolean) -> Unit
    ) {
        val size = actions.size
        if (index < size) {
            val (flow, action) = actions[index]
            flow(activity, { ok ->
                if (ok) {
                    runSequence(actions, index + 1, activity, onDone)
                } else {
                    onDone(actions[index].second, false)
                }
            })
        } else {
            if (policyFlowStarted) {
                if (applovinInitialized) {
                    Ads.init(activity)
                }
            } else {
                initSdks(activity, useCache = true, block = true)
            }
            if (applovinInitialized) {
                if (deferAdInit) {
                    // Posted to the activity's main executor, so the splash call runs on the main
                    // thread whichever thread resumed the sequence.
                    ContextCompat.getMainExecutor(activity).execute {
                        Ads.showSplash(true)
                    }
                }
            } else {
                // AppLovin is not ready yet, so Ads.init waits for onAppLovinInitialized.
                pendingInitAction = {
                    Ads.init(activity)
                }
            }
            Ads.setSplashDelayEnabled(false)
            // Consent was pending at init, so init skipped the data agent. It starts here and the
            // queued YF entries are replayed.
            if (needsPolicy2) {
                initDataAgent(activity)
                flushPendingEvents(EventEndPoint.YF)
            }
            scheduleAutoEvents(activity)
            onDone(currentAction, true)
        }
    }
    @Volatile
    private var maxCmpEnabled = false
    /**
     * Copies every parameter into AdCardManager, then shows the card on currentActivity.
     * showAdCard calls it on the UI thread.
     */
    private fun logAdCardParams(eventParams: Map<String, Any>) {
        eventParams.forEach { AdCardManager.putParam(it.key, it.value) }
        AdCardManager.showAdCard(currentActivity)
    }

    private var channel="Google Play"
    /**
     * Starts as true, so Adjust events go straight to Adjust.trackEvent.
     * flushPendingEvents(ADJUST) sets it to true again.
     */
    @Volatile private var adjustReady = true

    private fun startFeedback(
        currentActivity: AppCompatActivity,
        versionName: String?,
        appId: String,
        appSecret: String
    ) {
        EyewindFeedback.showWithSecret(currentActivity, versionName, appId, appSecret)
    }

    /**
     * On the AppLovin terms path, it continues at once if AppLovin is initialized or
     * isAcceptPolicy2 was saved. Otherwise it parks a continuation that saves the acceptance and
     * continues once AppLovin finishes. On its own policy path, a prior acceptance starts
     * everything and continues. If there is no prior acceptance, it turns off the deferred splash,
     * fetches config only, and lets the dialog's listener decide.
     */
    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        if (maxCmpEnabled) {
            val accepted = activity.adsPreferences.getBoolean("isAcceptPolicy2", false)
            if (applovinInitialized || accepted) {
                callback(true)
            } else {
                pendingInitAction = {
                    activity.adsPreferences.edit { putBoolean("isAcceptPolicy2", true) }
                    callback(true)
                }
            }
            return
        }
        // Set before either branch, so the end of runSequence knows the SDKs were started on this
        // path.
        policyFlowStarted = true
        if (EwPolicySDK.initialize(activity) || activity.adsPreferences.getBoolean("isAcceptPolicy", false)) {
            initSdks(activity, useCache = true, block = true)
            callback(true)
        } else {
            deferAdInit = false
            initSdks(activity, useCache = true)
            showPolicyDialog(
                EwPolicySDK.newPrivatePolicyDialogBuilder(activity).setPublishArea(2)
                    .setListener(PolicyAcceptCallback(activity, callback))
            )
        }
    }

    /**
     * Called on the UI thread by showRateDialog after its id and secret checks pass.
     */
    private fun showRateDialogNow(
        currentActivity: AppCompatActivity,
        appId: String,
        appSecret: String,
        feedbackMessage: Boolean
    ) {
        IxtafenRateDialog.Builder().build(
            currentActivity,
            appId,
            appSecret,
            feedbackMessage
        ).setOnRateListener(RateDialogCallback()).show()
    }

    /**
     * Step for actions that need no work here. It reports success so the sequence moves on.
     */
    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    override fun checkGameTime(context: Context, proceed: () -> Unit) = super.checkGameTime(context, proceed)

    override fun checkNetworkAvailable(activity: Activity) = ensureNetworkConnected(activity)

    override fun exit(activity: Activity, onExitConsumed: () -> Unit) {
        super.exit(activity, onExitConsumed)
    }

    override fun getChannel(): String {
        return channel
    }

    /**
     * Returns an empty string while Firebase is not set up. Otherwise it returns remote config's
     * string for the key.
     */
    override fun getOnlineParam(key: String): String {
        return firebaseAnalytics?.let { FirebaseRemoteConfig.getInstance().getString(key) }
            ?: ""
    }

    override fun getUniqueId() = com.ixtafen.ads.getUniqueId()

    override fun hasAdCard() = adCardEnabled && AdCardManager.hasAd(currentActivity)

    override fun isGameTime() = super.isGameTime()

    override fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>?,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        currentActivity = activity
        // A null list means the policy step only. An empty list runs no steps and goes straight to
        // the end-of-sequence startup.
        val list = actions ?: listOf(LaunchAction.SHOW_POLICY)

        val map = mapOf<LaunchAction, (AppCompatActivity, (Boolean) -> Unit) -> Unit>(
            LaunchAction.SHOW_POLICY to this::showPolicy,
            LaunchAction.CHECK_PERMISSIONS to this::skipAction,
            LaunchAction.LOGIN to this::skipAction,
            LaunchAction.CHECK_REAL_NAME to this::skipAction,
            LaunchAction.CHECK_GAME_TIME to this::skipAction
        )
        if (list.isNotEmpty()) {
            currentAction = list.first()
        }

        // Firebase is created asynchronously. Until it is set, Firebase calls in this object are
        // skipped, not queued.
        runInBackground {
            val googleAppId = StringResolver(activity).getStringByName("google_app_id")
            if (googleAppId.isValidValue()) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            }
        }

        // Every requested action must have an entry in map; the !! throws for any other
        // LaunchAction.
        val sequence = list.map { action -> map[action]!! to action }

        runSequence(sequence, 0, activity, callback)
    }

    /**
     * Must run before launchFlow and the tracking methods. It sets app, which the Umeng branch of
     * trackEvent uses, and fixes maxCmpEnabled and needsPolicy2, which later steps read.
     */
    fun init(context: Application) {
        app = context
        readSdkxStrings(context)
        registerNetworkCallback(context)

        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // APP_STORE meta-data in the manifest replaces the default Google Play channel that
        // getChannel returns.
        if (metaData != null && metaData.containsKey("APP_STORE")) {
            channel = metaData["APP_STORE"].toString()
            setDefaultChannel(channel)
        }

        // String.toBoolean gives true only for "true", ignoring case; any other text gives false.
        maxCmpEnabled = getSdkxValue("sdkX_max_cmp").toBoolean()

        umengIdSet = getSdkxValue("sdkX_umengId").isValidValue()

        val settings = AppLovinSdkSettings(context)
        settings.isExceptionHandlerEnabled = false
        if (!isTestMode) {
            settings.isCreativeDebuggerEnabled = false
        }
        if (AdHelper.getAdUnitIds(context) == null) {
        }
        // When this flag is on, AppLovin shows the consent UI using the configured policy URL. The
        // terms URL is added only when it is valid, and test mode forces GDPR geography.
        if (maxCmpEnabled) {
            settings.termsAndPrivacyPolicyFlowSettings.isEnabled = true
            settings.termsAndPrivacyPolicyFlowSettings
                .setPrivacyPolicyUri(Uri.parse(getSdkxValue("sdkX_policy_url")))
            val termsUrl = getSdkxValue("sdkX_terms_url")
            if (termsUrl.isValidValue()) {
                settings.termsAndPrivacyPolicyFlowSettings
                    .setTermsOfServiceUri(Uri.parse(termsUrl))
            }
            if (isTestMode) {
                settings.termsAndPrivacyPolicyFlowSettings
                    .setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
            }
        }
        // Consent is still needed only when the AppLovin flow is on and acceptance was never
        // saved. While it is needed, the data agent and the removable components wait for
        // AppLovin.
        needsPolicy2 = maxCmpEnabled && !context.adsPreferences.getBoolean("isAcceptPolicy2", false)

        val initExtra: () -> Unit = {
            initRemovableComponent(context)
        }
        // Captures the value at init time for the listener below.
        val policyOnNeed = needsPolicy2
        val initListener = AppLovinSdk.SdkInitializationListener { configuration ->
            onAppLovinInitialized(policyOnNeed, initExtra, context, configuration)
        }
        // Both calls pass the same settings, and the mediation provider is set before
        // initializeSdk starts.
        AppLovinSdk.getInstance(settings, context).setMediationProvider("max")
        AppLovinSdk.getInstance(settings, context).initializeSdk(initListener)


        com.ixtafen.ads.init(context, synchronizeDevice = false, registerActivityWatcher = true, initDataAgent = !needsPolicy2)
        if(isLogEnabled||isTestMode){
            GIAPConfig.setDebugAble(true)
        }
        initAdjust(context)
        if( !needsPolicy2){
            initExtra()
        }

    }

    /**
     * UMENG and ADJUST properties are ignored. Firebase properties are converted to strings and
     * dropped while Firebase is null. YF properties wait in the queue until the agent is
     * initialized.
     */
    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            EventEndPoint.UMENG -> {}
            EventEndPoint.FIREBASE -> {
                firebaseAnalytics?.setUserProperty(key, value.toString())
            }
            EventEndPoint.YF -> {
                if (isYfInitialized()) {
                    trackUserProperty(key, value)
                } else {
                    pendingEvents.add(CacheEvent(false, endPoint, key, null, value))
                }
            }
            EventEndPoint.ADJUST -> {}
        }
    }

    /**
     * Ignored until the background ad card init sets adCardEnabled.
     */
    override fun showAdCard(eventParams: Map<String, Any>) {
        if (!adCardEnabled) return
        currentActivity.runOnUiThread {
            logAdCardParams(eventParams)
        }
    }

    /**
     * Needs currentActivity to be an AppCompatActivity and both the app id and the secret to be
     * valid; otherwise it logs a warning and returns.
     */
    override fun showFeedback() {
        val currentActivity = currentActivity
        if (currentActivity !is AppCompatActivity) {
            logWarning("currentActivity is not AppCompatActivity")
            return
        }
        val appId = getSdkxValue("sdkX_ixtafen_app_id")
        val appSecret = getSdkxValue("sdkX_ixtafen_app_secret")
        if (!(appId.isValidValue() && appSecret.isValidValue())) {
            logWarning("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }

        val info = currentActivity.packageManager.getPackageInfo(currentActivity.packageName, 0)
        val versionName = info.versionName

        currentActivity.runOnUiThread { startFeedback(currentActivity, versionName, appId, appSecret) }
    }

    /**
     * On the AppLovin path, it opens the policy URL externally, and only if some activity can
     * handle it. Otherwise it shows the in-app web dialog with true; showTerms passes false.
     */
    override fun showPrivatePolicy(activity: Activity) {
        if (maxCmpEnabled) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getSdkxValue("sdkX_policy_url")))
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        } else
            showPolicyWebDialog(activity, true)
    }

    /**
     * Uses the same guards as showFeedback, but checks the activity passed in rather than
     * currentActivity.
     */
    override fun showRateDialog(activity: Activity, feedbackMessage: Boolean) {
        val currentActivity = activity
        if (currentActivity !is AppCompatActivity) {
            logWarning("activity is not AppCompatActivity")
            return
        }
        val appId = getSdkxValue("sdkX_ixtafen_app_id")
        val appSecret = getSdkxValue("sdkX_ixtafen_app_secret")
        if (!(appId.isValidValue() && appSecret.isValidValue())) {
            logWarning("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The popup parameters are built but not sent anywhere.
        mapOf("popup_id" to "rate")
        currentActivity.runOnUiThread {
            showRateDialogNow(
                currentActivity,
                appId,
                appSecret,
                feedbackMessage
            )
        }
    }

    override fun showRealNameAuthDialog(activity: Activity, callback: (Boolean, Boolean) -> Unit) = super.showRealNameAuthDialog(activity, callback)

    override fun showSchoolAgeDialog(activity: Activity, mode: Int, proceed: () -> Unit) = super.showSchoolAgeDialog(activity, mode, proceed)

    /**
     * Opens an external link only when the AppLovin flow is on and a terms URL is set. Otherwise
     * it shows the in-app dialog with false.
     */
    override fun showTerms(activity: Activity) {
        if (maxCmpEnabled && getSdkxValue("sdkX_terms_url").isValidValue()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getSdkxValue("sdkX_terms_url")))
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        } else
            showPolicyWebDialog(activity, false)
    }

    /**
     * Each endpoint has its own gate. Umeng events are dropped when no Umeng id is set, and queued
     * until Umeng is ready. Firebase events are dropped while Firebase is null. YF and Adjust
     * events queue until ready. Adjust receives only the key; params are not forwarded.
     */
    override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?) {
        when (endPoint) {
            EventEndPoint.UMENG -> {
                if (umengIdSet) {
                    if (umengReady) {
                        if (params.isNullOrEmpty()) {
                            MobclickAgent.onEvent(app, key)
                        } else {
                            MobclickAgent.onEventObject(app, key, params)
                        }
                    } else {
                        pendingEvents.add(CacheEvent(true, endPoint, key, params))
                    }
                }
            }

            EventEndPoint.FIREBASE -> {
                if (firebaseAnalytics != null) {
                    // Params are spread as pairs into AdHelper.bundleOf, and null params give an
                    // empty Bundle. Example: {level=3} becomes the pair ("level", 3).
                    firebaseAnalytics?.logEvent(key, params?.toList()?.toTypedArray()?.let { AdHelper.bundleOf(*it) } ?: Bundle())
                }
            }
            EventEndPoint.YF -> {
                if (isYfInitialized()) {
                    YFDataAgent.trackEvents(key, params)
                } else {
                    pendingEvents.add(CacheEvent(true, endPoint, key, params))
                }
            }
            EventEndPoint.ADJUST -> {
                if(adjustReady){
                    Adjust.trackEvent(AdjustEvent(key))
                }else{
                    pendingEvents.add(CacheEvent(true, endPoint, key, params))
                }
            }
        }
    }

    /**
     * Passes the purchase type as its lowercased toString, followed by the purchase fields in
     * order. The final argument is always null.
     */
    override fun verifyPurchase(purchase: Purchase) {
        VerifyHelper.getInstance().verifyPurchase(
            purchase.type.toString().lowercase(),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null
        )
    }

    /**
     * Connects the own policy dialog to the launch sequence. Accepting saves isAcceptPolicy so
     * later launches skip the dialog, starts Umeng and ads (config was fetched before the dialog),
     * and continues. Exiting reports refusal to Umeng and ends the sequence with false.
     */
    class PolicyAcceptCallback(
        private val activity: AppCompatActivity,
        private val callback: (Boolean) -> Unit
    ) : PolicyListener {
        override fun onAccept() {
            activity.adsPreferences.edit { putBoolean("isAcceptPolicy", true) }
            initSdks(activity, useCache = false)
            callback(true)
        }

        override fun onExit() {
            UMConfigure.submitPolicyGrantResult(activity, false)
            callback(false)
        }
    }

    /**
     * Listener that showRateDialogNow attaches to each rate dialog it shows.
     */
    class RateDialogCallback : IxtafenRateDialog.OnRateListener {
        override fun onRate(flags: Int) {
            // The button parameters are built but not sent anywhere.
            mapOf("button_id" to "rate", "flags" to flags.toString())
        }
    }
}
