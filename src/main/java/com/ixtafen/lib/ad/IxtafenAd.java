/*
 * Routes every ad request in the app through one static adapter, checks shows against an optional
 * policy controller, and reports analytics around them. init runs once: it records the start time,
 * lets AdConfigManager swap the placeholder adapter for one built by reflection, initializes that
 * adapter and attaches an internal listener. The listener turns adapter callbacks into events,
 * revenue reports and controller notifications. Each show method first asks the controller, then
 * checks whether an ad is ready, may report an ad_call event, and passes the request to the
 * adapter while wrapping the caller's callback. The adapter, the controller, the one-shot
 * interstitial skip flag and the init timestamp are shared static state.
 */
package com.ixtafen.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.AdAdapter;
import app.ad.EmptyAdAdapter;

import app.ads3.AdImpressionTracker;
import app.ads3.AdRevenueTracker;
import app.ads3.PolicyHelper;
import app.ads3.VideoAdReporter;

import callback.AdCallback;
import listener.AdListener2;
import listener.AdLoadCallback;
import callback.AdSplashCallback;
import callback.VideoResultCallback;

import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.log.IxtafenLog;

import com.ixtafen.lib.ad.manager.AdConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

import app.App;

import util.BillingLocalStore;

import analytics.Analytics;

import sdkcheck.SdkAvailability;

import event.EventKeys;
import event.EventParams;
import events.EventReporter;

public class IxtafenAd {

    /**
     * Starts as EmptyAdAdapter, which loadAdapterConfig and the status service treat as "no
     * adapter configured"; init or setAdAdapter replaces it.
     */
    private static AdAdapter<AdInfo> adAdapter = new EmptyAdAdapter();
    /**
     * Holds the per-event switches, read through get() before each optional event report such as
     * onAdCallInterstitial or onAdLoad.
     */
    private static final EventOLConfig eventConfig = new EventOLConfig();
    /**
     * Only the first init call sets this to true; the status service reads it to tell "not
     * initialized" apart from later problems.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * One-shot flag set by skipInterstitialOnce and cleared the next time the controller check in
     * showInterstitial rejects a show.
     */
    private static boolean skipInterstitial = false;
    private static final AdConfig config = new AdConfig();
    /**
     * Wall-clock milliseconds of the first init; onAdLoadStart measures the ad_request amount from
     * it.
     */
    private static long initTime = 0;

    /**
     * Optional policy check; null lets every show go straight to the adapter. Methods copy it into
     * a local once, so the null check and the later calls use the same object.
     */
    @Nullable
    private static IAdController adController;

    /**
     * Registers on the adapter that is current at this moment; after setAdAdapter the listener
     * stays with the old adapter.
     */
    public static void addAdListener(@NonNull AdListener2<AdInfo> listener) {
        adAdapter.addListener(listener);
    }

    public static void agreePrivacy(Application application) {
    }

    /**
     * Lets the adapter substitute the context an Activity attaches, returning whatever
     * resolveContext gives back.
     */
    public static Context attachBaseContext(Context baseContext, Activity activity) {
        return adAdapter.resolveContext(baseContext, activity);
    }

    public static boolean canShowAd(Context context, @AdType String type) {
        return canShowAd(context, type, new SceneInfo());
    }

    /**
     * A scene marked mustBe, or a missing controller, skips the policy check entirely, and types
     * outside the six listed keep b true; availability from hasAd then decides. Example: a
     * controller that refuses "banner" for a normal scene gives false without asking the adapter,
     * while the same scene with mustBe set returns hasAd(context, "banner"). A null type throws
     * NullPointerException in the string switch.
     */
    public static boolean canShowAd(Context context, @AdType String type, @NonNull SceneInfo sceneInfo) {
        IAdController controller = adController;
        if (!sceneInfo.isMustBe() && controller != null) {
            boolean b = true;
            switch (type) {
                case "splash":
                    b = controller.canShowSplash(sceneInfo);
                    break;
                case "banner":
                    b = controller.canShowBanner(sceneInfo);
                    break;
                case "interstitial":
                    b = controller.canShowInterstitial(sceneInfo);
                    break;
                case "interstitial_video":
                    b = controller.canShowInterstitialVideo(sceneInfo);
                    break;
                case "video":
                    b = controller.canShowVideo(sceneInfo);
                    break;
                case "native":
                    b = controller.canShowNative(sceneInfo);
                    break;
            }
            if (!b) return false;
        }
        return hasAd(context, type);
    }

    /**
     * Returns whatever the adapter's getPriority reports for this context.
     */
    public static int getBannerHeight(Context context) {
        return adAdapter.getPriority(context);
    }

    public static AdConfig getConfig() {
        return config;
    }

    /**
     * Each type maps to its own adapter check: splash uses isPrepared2, banner canShow,
     * interstitial isSupported, interstitial_video isAvailable and video isLoading. Any other
     * string, not only native, leaves success true.
     */
    public static boolean hasAd(Context context, @AdType String type) {
        boolean success = true;
        // Native ads have no availability check and always count as available.
        switch (type) {
            case "splash":
                success = adAdapter.isPrepared2(context);
                break;
            case "banner":
                success = adAdapter.canShow(context);
                break;
            case "interstitial":
                success = adAdapter.isSupported(context);
                break;
            case "interstitial_video":
                success = adAdapter.isAvailable(context);
                break;
            case "video":
                success = adAdapter.isLoading(context);
                break;
        }
        IxtafenLog.logAdInfo("【has" + type + "】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    /**
     * Uses the same adapter check as hasAd for "banner", under its own log tag.
     */
    public static boolean hasBanner(Context context) {
        boolean success = adAdapter.canShow(context);
        IxtafenLog.logAdInfo("【hasBanner】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    /**
     * Uses the same adapter check as hasAd for "interstitial", under its own log tag.
     */
    public static boolean hasInterstitial(Context context) {
        boolean success = adAdapter.isSupported(context);
        IxtafenLog.logAdInfo("【hasInterstitial】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    /**
     * Uses the same adapter check as hasAd for "video", under its own log tag.
     */
    public static boolean hasVideo(Context context) {
        boolean success = adAdapter.isLoading(context);
        IxtafenLog.logAdInfo("【hasVideo】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    public static void hideBanner(Context context) {
        hideBanner(context, new SceneInfo());
    }

    public static void hideBanner(Context context, @NonNull SceneInfo sceneInfo) {
        adAdapter.recordScene(context, sceneInfo);
        IxtafenLog.logAdInfo("【hideBanner】" + adAdapter.getAdName());
    }

    public static void hideNative(Context context, @NonNull SceneInfo sceneInfo) {
        adAdapter.load(context, sceneInfo);
    }

    /**
     * Replaces the adapter only while it is still the placeholder, so an adapter installed with
     * setAdAdapter before init is kept. A null class name or a failed creation also leaves the
     * placeholder in place.
     */
    private static void loadAdapterConfig(Application application) {
        AdConfigManager.init(application);
        if (AdConfigManager.isEnabled() && adAdapter instanceof EmptyAdAdapter) {
            String name = AdConfigManager.getAdapterClassName();
            AdAdapter<AdInfo> created = name != null ? createAdapter(name) : null;
            if (created != null) adAdapter = created;
        }
    }

    @Nullable
    private static AdAdapter<AdInfo> createAdapter(String clazzName) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            return (AdAdapter<AdInfo>) clazz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getAndSet lets only the first call do any work, even when several callers race. The order
     * matters: initTime is set before the adapter can start loading, the adapter is chosen before
     * its name is logged and init is called on it, and the analytics listener goes onto that same
     * adapter. Debug builds also register a status entry in the console.
     */
    public static void init(Application application) {
        if (!initialized.getAndSet(true)) {
            initTime = System.currentTimeMillis();
            App.init(application);
            loadAdapterConfig(application);
            IxtafenLog.logSdkInfo("【广告】初始化成功:" + adAdapter.getAdName());
            adAdapter.init(application);
            adAdapter.addListener(new AdAnalyticsListener());
            if (App.isDebug()) {
                IxtafenConsole.registerService("ad", new AdStatusService());
            }
        }
    }

    /**
     * Reports the adapter's own state rather than the initialized flag that init sets.
     */
    public static boolean isInit() {
        return adAdapter.isInitialized();
    }

    // Default close callbacks for interstitials shown without a caller callback; nothing to do.
    private static void onDefaultInterstitial(AdInfo ad) {
    }

    private static void onInterstitialResult(AdInfo adInfo) {
    }

    public static void loadAd(Context context, @AdType String adType, AdLoadCallback callback) {
        adAdapter.setup(context, adType, callback);
    }

    /**
     * Activity lifecycle calls go one-to-one to whichever adapter is current.
     */
    public static void onCreate(Activity activity) {
        adAdapter.onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        adAdapter.onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        adAdapter.onPause(activity);
    }

    public static void onResume(Activity activity) {
        adAdapter.onResume(activity);
    }

    public static void removeAdListener(@NonNull AdListener2<AdInfo> listener) {
        adAdapter.removeListener(listener);
    }

    /**
     * Replaces the adapter without calling init on it or attaching the analytics listener. Those
     * steps run only inside the first init, so an adapter swapped in after init has neither.
     */
    public static void setAdAdapter(@NonNull AdAdapter<AdInfo> adapter) {
        adAdapter = adapter;
    }

    /**
     * Passing null removes all policy checks from the show and canShowAd methods.
     */
    public static void setAdController(@Nullable IAdController controller) {
        IxtafenAd.adController = controller;
    }

    public static boolean showBanner(Context context, ViewGroup parent) {
        return showBanner(context, new SceneInfo(), parent);
    }

    /**
     * Unlike canShowAd and showInterstitial, this check ignores isMustBe, so a controller refusal
     * applies to every scene.
     */
    public static boolean showBanner(Context context, @NonNull SceneInfo sceneInfo, ViewGroup parent) {
        IAdController controller = adController;
        if (controller != null && !controller.canShowBanner(sceneInfo)) {
            IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean success = adAdapter.showBanner(context, parent, sceneInfo);
        IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    public static boolean showInterstitial(Context context) {
        return showInterstitial(context, new SceneInfo(), IxtafenAd::onDefaultInterstitial);
    }

    public static boolean showInterstitial(Context context, AdCallback<AdInfo> callback) {
        return showInterstitial(context, new SceneInfo(), callback);
    }

    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo) {
        return showInterstitial(context, sceneInfo, IxtafenAd::onInterstitialResult);
    }

    /**
     * The skip flag is read only when the scene is not mustBe and a controller is set; otherwise
     * it survives until such a call. Either reason for rejecting clears it. Example: after
     * skipInterstitialOnce, the next call with a controller returns false and resets the flag, and
     * the call after that goes through if the controller allows it.
     */
    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo, AdCallback<AdInfo> callback) {
        IAdController controller = adController;
        if (!sceneInfo.isMustBe() && controller != null) {
            if (!controller.canShowInterstitial(sceneInfo) || skipInterstitial) {
                if (skipInterstitial) {
                    IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":false:跳过一次插屏");
                } else {
                    IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
                }
                skipInterstitial = false;
                return false;
            }
        }
        // Readiness is checked before the adapter is asked to show, so the ad_call event records
        // whether an ad was ready when the request was made.
        final boolean prepared = adAdapter.isSupported(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallInterstitial) {
            reportAdCallEvent(sceneInfo, "interstitial", prepared);
        }
        // Wraps the caller's callback so it fires on close; the success flag of the close is not
        // passed on.
        boolean success = adAdapter.showAdWithListener(context, sceneInfo, new AdListener2<AdInfo>() {
            @Override
            public void onAdClose(@NonNull AdInfo data, boolean success) {
                callback.onResult(data);
            }
        });
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    public static boolean showNative(Context activity, ViewGroup parent, String tag) {
        // The tag becomes the scene's ad id; the rest of the scene keeps the builder's defaults.
        return showNative(activity, new SceneInfo.Builder().setAdId(tag).build(), parent);
    }

    public static boolean showNative(Context context, @NonNull SceneInfo sceneInfo, ViewGroup parent) {
        IAdController controller = adController;
        if (controller != null && !controller.canShowNative(sceneInfo)) {
            IxtafenLog.logAdInfo("【showNative】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean success = adAdapter.showNative2(context, parent, sceneInfo);
        IxtafenLog.logAdInfo("【showNative】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    public static boolean showSplash(Context context, ViewGroup parent, AdSplashCallback<AdInfo> callback) {
        return showSplash(context, new SceneInfo(), parent, callback);
    }

    /**
     * As in showBanner, isMustBe is not consulted. The caller's callback receives only the closed
     * ad, through onSplashClosed.
     */
    public static boolean showSplash(Context context, @NonNull SceneInfo sceneInfo, ViewGroup parent, AdSplashCallback<AdInfo> callback) {
        IAdController controller = adController;
        if (controller != null && !controller.canShowSplash(sceneInfo)) {
            IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        final boolean prepared = adAdapter.isPrepared2(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallSplash) {
            reportAdCallEvent(sceneInfo, "splash", prepared);
        }
        boolean success = adAdapter.showInView(context, parent, sceneInfo, new AdListener2<AdInfo>() {
            @Override
            public void onAdClose(@NonNull AdInfo data, boolean success) {
                callback.onSplashClosed(data);
            }
        });
        IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getAdName() + ":" + success);
        return success;
    }

    /**
     * When the show fails, the app config enables automatic network checks and the policy SDK is
     * present, PolicyHelper.showPolicy runs with the same context before false is returned.
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, AdListener2<AdInfo> listener) {
        IAdController controller = adController;
        if (controller != null && !controller.canShowVideo(sceneInfo)) {
            IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getAdName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        final boolean prepared = adAdapter.isLoading(context);
        if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdCallVideo) {
            reportAdCallEvent(sceneInfo, "video", prepared);
        }
        boolean success = adAdapter.showAdWithCallback(context, sceneInfo, listener);
        IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getAdName() + ":" + success);

        if (!success && App.getConfig().isAutoCheckNetwork() && SdkAvailability.hasEwPolicySdk()) {
            PolicyHelper.showPolicy(context);
        }
        return success;
    }

    /**
     * Adapts a VideoResultCallback into a listener that forwards both the ad and the success flag
     * of the close.
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, VideoResultCallback<AdInfo> callback) {
        return showVideo(context, sceneInfo, new AdListener2<AdInfo>() {
            @Override
            public void onAdClose(@NonNull AdInfo data, boolean success) {
                callback.onResult(data, success);
            }
        });
    }

    /**
     * A null tag gives a scene with a null ad id; otherwise this behaves like the SceneInfo
     * overload.
     */
    public static boolean showVideo(Context context, @Nullable String tag, VideoResultCallback<AdInfo> callback) {
        return showVideo(context, new SceneInfo.Builder().setAdId(tag).build(), new AdListener2<AdInfo>() {
            @Override
            public void onAdClose(@NonNull AdInfo data, boolean success) {
                callback.onResult(data, success);
            }
        });
    }

    /**
     * Takes effect only on a later showInterstitial call for a scene that is not mustBe while a
     * controller is set.
     */
    public static void skipInterstitialOnce() {
        skipInterstitial = true;
    }

    /**
     * The value field carries the readiness checked before the show, so requests with and without
     * a ready ad can be told apart.
     */
    private static void reportAdCallEvent(@NonNull SceneInfo data, @AdType String type, boolean loaded) {
        EventParams params = new EventParams.Builder()
                .put(EventKeys.SCENE_ID, data.getSceneId())
                .put(EventKeys.AD_ID, data.getAdId())
                .put(EventKeys.AD_TYPE, type)
                .put(EventKeys.VALUE, loaded)
                .build();
        EventReporter.report("ad_call", params);
    }

    /**
     * Created only in init and attached to the adapter chosen there.
     */
    private static class AdAnalyticsListener implements AdListener2<AdInfo> {

        /**
         * Scene and ad ids are added only when the ad carries a scene; type, platform, code, extra
         * info and revenue are always sent.
         */
        private void reportAdEvent(String key, AdInfo data) {
            EventParams.Builder builder = new EventParams.Builder();
            SceneInfo sceneInfo = data.getSceneInfo();
            if (sceneInfo != null) {
                builder.put(EventKeys.SCENE_ID, sceneInfo.getSceneId());
                builder.put(EventKeys.AD_ID, sceneInfo.getAdId());
            }
            builder.put(EventKeys.AD_TYPE, data.getType());
            builder.put(EventKeys.PLATFORM, data.getPlatform());
            builder.put(EventKeys.CODE, data.getCode());
            builder.put(EventKeys.EXTRA, App.getExtraInfo());
            builder.put(EventKeys.REVENUE, data.getRevenuePrice());
            EventReporter.report(key, builder.build());
        }

        @Override
        public void onAdClick(@NonNull AdInfo data) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClick】" + adAdapter.getAdName() + ":type=" + data.getType() + ",platform=" + data.getPlatform());
            }
            if (SdkAvailability.isAutoEventEnabled()) {
                reportAdEvent("ad_click", data);
            }
        }

        @Override
        public void onAdClose(@NonNull AdInfo data, boolean success) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClose】" + adAdapter.getAdName() + ":" + success + ",type=" + data.getType() + ",platform=" + data.getPlatform());
            }
            IAdController controller = adController;
            if (controller != null) {
                controller.onAdClose(data);
                if ("banner".equals(data.getType()) && controller.canCloseBanner()) {
                    hideBanner(App.getContext());
                }
            }
        }

        @Override
        public void onAdLoad(@NonNull AdInfo data) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoad】" + adAdapter.getAdName() + ":type=" + data.getType() + ",platform=" + data.getPlatform());
            }
            if (SdkAvailability.isAutoEventEnabled()) {
                if (eventConfig.get().onAdLoad) {
                    reportAdEvent("ad_load", data);
                }
                if (BillingLocalStore.getBoolean("ixtafen_sdk_event_onAdLoad_" + data.getType(), true)) {
                    BillingLocalStore.putBoolean("ixtafen_sdk_event_onAdLoad_" + data.getType(), false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_fill");
                    bundle.putString("ad_type", data.getType());
                    if (SdkAvailability.hasUnityAdsAdapter()) {
                        // The latency is sent as amount only when present and numeric. For
                        // example, "1250" gives 1250, while a non-numeric value is logged and
                        // amount is left out.
                        String data1 = data.getData("waterfall.latencyMillis");
                        if (data1 != null && !data1.isEmpty()) {
                            try {
                                bundle.putLong("amount", Long.parseLong(data1));
                            } catch (Exception e) {
                                IxtafenLog.e("解析waterfall.latencyMillis出错", e);
                            }
                        }
                    }
                    Analytics.logEvent("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdLoadFail(@NonNull AdInfo data, @Nullable String msg) {
            if (App.isDebug()) {
                IxtafenLog.logAdError("【onAdLoadFail】" + adAdapter.getAdName() + ":type=" + data.getType() + ",platform=" + data.getPlatform() + "\n" + msg);
            }
            if (SdkAvailability.isAutoEventEnabled() && eventConfig.get().onAdLoadFail) {
                reportAdEvent("ad_load_fail", data);
            }
        }

        @Override
        public void onAdLoadStart(@NonNull AdInfo data) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoadStart】" + adAdapter.getAdName() + ":type=" + data.getType() + ",platform=" + data.getPlatform());
            }
            if (SdkAvailability.isAutoEventEnabled()) {
                if (eventConfig.get().onAdLoadStart) {
                    reportAdEvent("ad_load_start", data);
                }
                // Counted once per ad type, as in onAdLoad, under a separate key. The amount is
                // whole seconds since init, truncated, so a first request 4,900 ms after init
                // reports 4.
                if (BillingLocalStore.getBoolean("ixtafen_sdk_event_onAdStartLoad_" + data.getType(), true)) {
                    BillingLocalStore.putBoolean("ixtafen_sdk_event_onAdStartLoad_" + data.getType(), false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_request");
                    bundle.putString("ad_type", data.getType());
                    bundle.putLong("amount", (System.currentTimeMillis() - initTime) / 1000);
                    Analytics.logEvent("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdRevenuePaid(@NonNull AdInfo data) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdRevenuePaid】" + adAdapter.getAdName() + ":type=" + data.getType() + ",platform=" + data.getPlatform() + ",price=" + data.getRevenuePrice());
            }
            if (SdkAvailability.isAutoEventEnabled()) {
                reportAdEvent("ad_revenue", data);
            }
            if (!SdkAvailability.hasIxtafenSdkX()) {
                if (SdkAvailability.hasDevSdk()) {
                    if (App.getConfig().getPluginConfig().isRevenueReportEnabled()) {
                        AdImpressionTracker.reportMaxRevenue(data);
                    }
                }
            }
            if (SdkAvailability.hasUnityAdapter()) {
                AdRevenueTracker.reportAdRevenue(App.getContext(), data);
            }
            if (SdkAvailability.hasUnityAdsAdapter()) {
                AdImpressionTracker.trackImpression(App.getContext(), data);
            }
        }

        @Override
        public void onAdShow(@NonNull AdInfo data) {
            if (App.isDebug()) {
                IxtafenLog.logAdInfo("【onAdShow】" + adAdapter.getAdName() + ":type=" + data.getType()
                        + ",platform=" + data.getPlatform() + ",code=" + data.getCode());
            }
            IAdController controller = adController;
            if (controller != null) {
                controller.onAdShow(data);
            }

            if (SdkAvailability.hasUnityAdsAdapter()) {
                AdImpressionTracker.reportAdRevenue(App.getContext(), data);
            } else {
                if (SdkAvailability.hasAnyThinkSdk()) {
                    String token = App.getConfig().getLtvAdjustToken();
                    if (token != null) {
                        VideoAdReporter.reportVideoAd(token, data);
                    }
                }
            }
        }
    }

    /**
     * Builds the debug console entry by testing conditions in a fixed order and stopping at the
     * first that applies: no adapter, not initialized, no controller, then the controller check
     * passing or failing. State 1 appears only when the check passes and the controller supplies
     * an explanation.
     */
    private static class AdStatusService implements ServiceImp {

        @Override
        @NonNull
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("广告服务");
            if (adAdapter == null || adAdapter instanceof EmptyAdAdapter) {
                status.setContent("无广告");
                status.setTip("没有设置广告适配器，请检查");
                status.setState(2);
            } else if (!initialized.get()) {
                // While uninitialized, the privacy state picks the tip and state: agreed gives
                // state 2, required but not agreed gives the privacy tip with state 4, and neither
                // gives state 4.
                if (App.isPrivacyAgreed()) {
                    status.setTip("没有初始化广告");
                    status.setState(2);
                } else if (App.isPrivacyRequired()) {
                    status.setTip("没有同意隐私协议");
                    status.setState(4);
                } else {
                    status.setTip("没有初始化广告");
                    status.setState(4);
                }
            } else if (adController == null) {
                status.setTip("没有设置广告策略");
                status.setState(4);
            } else if (adController.onCheck()) {
                String explain = adController.onGetExplain();
                if (explain != null) {
                    status.setContent(explain);
                    status.setState(1);
                } else {
                    status.setTip("广告策略为空");
                    status.setState(4);
                }
            } else {
                // A failing check still shows the controller's explanation when there is one,
                // together with a warning tip and state 2.
                String explain = adController.onGetExplain();
                if (explain != null) status.setContent(explain);
                status.setTip("有的广告被关闭了，请检查");
                status.setState(2);
            }
            return status;
        }
    }

    /**
     * getConfig returns this single mutable instance, so a change to its public fields is seen by
     * every caller.
     */
    public static class AdConfig {
        public int retryCount = 8;
        public boolean enabled = true;
        /** Seconds a load may take before it counts as failed. */
        public int timeout = 30;
    }
}
