/*
 * Shows an in-house promotional card dialog driven by a JSON config, preferring a remotely fetched
 * config and falling back to a bundled asset. init fetches a config URL, downloads it and hands it
 * to parseConfig, which builds a weight-sorted ConfigInfo and pre-downloads the top creatives. The
 * static config, the success flag and the show counters are shared by every entry point. show and
 * showOnResume go through hasAd with a callback, which may load the asset config on a background
 * thread first. onHasAdResult then applies frequency limits unless forced and opens CardDialog,
 * whose events CardListenerProxy reports and forwards.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.ad.core.AdLog;
import com.ixtafen.ad.core.ConfigParser;
import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.LocalFiles;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import dialog.CardDialog;

import event.EventTracker;
import event.TrackEvent;

import sdk.EyewindSdk;

import util.JsonUtil;
import storage.Prefs;
import util.TaskRunner;

public class IxtafenAdCard {

    /**
     * The single active config, replaced by each successful parseConfig; null until either the
     * remote file or the asset parses.
     */
    private static ConfigInfo config;
    /**
     * Set from the remote response only for A/B tests; reportEvent adds it as "abtest" only when
     * non-empty.
     */
    private static String abTestName;
    private static final FileDownloader downloader = new FileDownloader();
    /**
     * Checked once at class load through reflection; when false, reportEvent returns immediately
     * and initYFDataAgent does nothing.
     */
    private static final boolean hasDataAgent = isClassPresent("com.fineboost.sdk.dataacqu.YFDataAgent");
    private static final boolean hasConsole = isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    /**
     * Guarded by locking on the map itself; reportEvent copies it under that lock so each event
     * works on its own snapshot.
     */
    private static final Map<String, Object> globalVariables = new HashMap<>();

    /**
     * Only a parsed remote download sets this; an asset fallback leaves it false, so later init
     * calls fetch again and hasAd keeps taking its slower path.
     */
    public static boolean isConfigSuccess = false;

    /**
     * Zero means nothing has been shown, which skips the cooldown check; these counters live only
     * in static memory.
     */
    private static long lastShowTime = 0;
    private static int sessionShowCount = 0;
    private static int showCount = 0;
    /**
     * getAndSet makes the one-time setup in init run once even when several threads call init
     * together.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wraps the caller's listener, which may be null, so that each dialog callback is reported
     * before being forwarded.
     */
    private static class CardListenerProxy implements OnNativeAdCardListener {

        @NonNull
        private final Context context;

        @Nullable
        private final OnNativeAdCardListener listener;

        private CardListenerProxy(@NonNull Context context, @Nullable OnNativeAdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onClose() {
            // A close is reported under the name "ad_cancel".
            reportEvent(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onShow() {
            // No AdInfo is passed here, so reportEvent records ad_id as "card".
            reportEvent(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onAdClick(AdInfo adInfo) {
            reportEvent(context, "ad_click", true, adInfo);
            if (listener != null) {
                listener.onAdClick(adInfo);
            }
        }

        @Override
        public void onAdSelect(AdInfo adInfo) {
            // Selection is also reported as "ad_show", but with the selected ad's ids and material
            // fields.
            reportEvent(context, "ad_show", true, adInfo);
            if (listener != null) {
                listener.onAdSelect(adInfo);
            }
        }
    }

    /**
     * Only records a tracking event; config, counters and listeners are left as they are.
     */
    public static void destroy() {
        EventTracker.track(new TrackEvent("IxtafenAdCard", "destroy"));
    }

    public static boolean getSaveInstanceShowing() {
        return CardDialog.isShowing;
    }

    /**
     * Needs a non-null config. With cdTime 30 and a show 20 s ago, 20000 > 30000 fails and the
     * show is blocked; with maxShow 3, a showCount of 3 also blocks it.
     */
    private static boolean isShowAllowed(int offset) {
        return offset >= config.offset && (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > config.cdTime * 1000L) && showCount < config.maxShow;
    }

    /**
     * Returns false and starts init whenever the remote config has not succeeded, even if an asset
     * config is already loaded.
     */
    public static boolean hasAd(@NonNull Context context) {
        if (isConfigSuccess && config != null) {
            return config.canShow(context);
        } else {
            init(context);
            return false;
        }
    }

    private static boolean isClassPresent(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores the ids on the SDK builder before the shared init runs.
     */
    public static void init(@NonNull Context context, @NonNull String ixtafenAppId, @NonNull String channel) {
        EyewindSdk.getBuilder().setIxtafenAppId(ixtafenAppId).setChannel(channel);
        init(context);
    }

    public static void initYFDataAgent() {
        if (hasDataAgent) {
            DataAgentHelper.init();
        }
    }

    /**
     * Builds the event's parameters on top of the global variables; "ad_call" gets has_ad or no_ad
     * flags, while show and click events get ad ids when an ad is known.
     */
    private static void reportEvent(@NonNull Context context, @NonNull String event, boolean requestSuccess, @Nullable AdInfo info) {
        if (!hasDataAgent) return;
        Map<String, Object> values;
        synchronized (globalVariables) {
            values = new HashMap<>(globalVariables);
        }
        values.put("ad_type", "ew_card");
        values.put("app_id", EyewindSdk.getAppId());
        if (abTestName != null && !abTestName.isEmpty()) {
            values.put("abtest", abTestName);
        }
        if (event.equals("ad_call")) {
            values.put("flags", requestSuccess ? "has_ad" : "no_ad");
        } else if (event.equals("ad_show") || event.equals("ad_click")) {
            if (info != null) {
                values.put("ad_id", info.adId);
                values.put("ad_material_type", info.ad_material_type);
                // Local materials report "local" instead of their file id.
                if (info.ad_material_type.contains("local")) {
                    values.put("ad_material_id", "local");
                } else {
                    values.put("ad_material_id", info.ad_material_id);
                }
                values.put("ad_group_id", info.ad_group_id);
            } else {
                values.put("ad_id", "card");
            }
        }
        DataAgentHelper.report(event, values);
    }

    /**
     * Any missing required key makes a get call throw; the catch returns false and the previous
     * config stays in place, because it is only replaced at the end.
     */
    private static boolean parseConfig(@NonNull Context context, @Nullable String config) {
        if (config == null) {
            IxtafenLog.logLibError("IxtafenAdCard", "配置为null");
            return false;
        }
        try {
            JSONObject configJson = new JSONObject(config);
            // These localized title and button texts are defaults, used when a locale gives none
            // of its own.
            final String title = ConfigParser.getLocalizedText(configJson.getJSONObject("title"));
            final String button = ConfigParser.getLocalizedText(configJson.getJSONObject("button"));
            int cdTime = configJson.getInt("cdTime");
            boolean isOpen = configJson.getBoolean("isOpen");
            int offset = configJson.getInt("offset");
            // Although named showCount, this local holds maxShow and shadows the static counter
            // inside this method.
            int showCount = configJson.getInt("maxShow");
            int loopCount = configJson.getInt("loopCount");
            int closeStartDelay = configJson.getInt("closeStartDelay");

            ConfigInfo info = new ConfigInfo();
            info.isOpen = isOpen;
            info.title = title;
            info.cdTime = cdTime;
            info.offset = offset;
            info.maxShow = showCount;
            info.loopCount = loopCount;
            info.closeStartDelay = closeStartDelay;

            JSONArray configs = configJson.getJSONArray("configs");
            final int len = configs.length();
            for (int i = 0; i < len; i++) {
                JSONObject adGroup = configs.getJSONObject(i);
                int weight = adGroup.getInt("weight");
                String adId = adGroup.getString("ad_id");
                String link = null;
                if (adGroup.has("link")) {
                    link = adGroup.getString("link");
                    // The creative is appended only to links with the fixed prefix that already
                    // contain a query string, so "&" is the right separator: "...?a=1" with
                    // creative "x" becomes "...?a=1&creative=x".
                    String creative = EyewindSdk.getAdjustInfo().getCreative();
                    if (creative != null && !creative.isEmpty()) {
                        if (link.startsWith("https://app.adjust.com") && link.contains("?")) {
                            link += "&creative=" + creative;
                        }
                    }
                }
                String pkg = null;
                if (adGroup.has("pkg")) {
                    pkg = adGroup.getString("pkg");
                }
                // Groups with a missing or empty pkg are skipped entirely.
                if (pkg == null || pkg.isEmpty()) continue;
                JSONObject localesJson = adGroup.getJSONObject("locales");
                // The default locale is optional and only feeds defHash; the current locale is
                // required, and groups without one are skipped.
                JSONObject defLocalJson = ConfigParser.getDefaultLocale(localesJson);
                JSONObject localeJson = ConfigParser.getCurrentLocale(localesJson);
                if (localeJson == null) continue;
                String caption = localeJson.getString("caption");
                String desc = localeJson.getString("alternativeText");
                String mime = localeJson.getString("mime");
                String url = localeJson.getString("url");
                AdInfo adInfo = new AdInfo();
                adInfo.adId = adId;
                adInfo.url = url;
                adInfo.ad_group_id = adGroup.getString("adgroup_id");
                // The group's file_id is read only when the locale has no file_id of its own.
                adInfo.ad_material_id = localeJson.has("file_id") ? localeJson.optString("file_id") : adGroup.getString("file_id");
                adInfo.adType = adGroup.getString("ad_type");
                adInfo.caption = caption;
                adInfo.desc = desc;
                adInfo.pkg = pkg;
                adInfo.link = link;
                adInfo.weight = weight;
                adInfo.mime = mime;
                adInfo.hash = localeJson.getString("hash");
                if (defLocalJson != null) {
                    adInfo.defHash = defLocalJson.getString("hash");
                }
                if (adGroup.has("localFirst")) {
                    adInfo.localFirst = adGroup.getBoolean("localFirst");
                }
                // Any mime containing "image" gives type 1 with the url as image; anything else is
                // a video of type 0, whose image comes from previewUrl, else from thumbnail, else
                // stays unset.
                if (mime.contains("image")) {
                    adInfo.img = url;
                    adInfo.type = 1;
                } else {
                    adInfo.video = url;
                    adInfo.type = 0;
                    if (localeJson.has("previewUrl")) {
                        adInfo.img = localeJson.getString("previewUrl");
                    } else if (localeJson.has("thumbnail")) {
                        adInfo.img = localeJson.getString("thumbnail");
                    }
                }

                // Per-locale button and title override the config-wide defaults.
                String aKey = localeJson.has("button") ? localeJson.getString("button") : button;
                String aTitle = localeJson.has("title") ? localeJson.getString("title") : title;
                adInfo.button = aKey;
                adInfo.title = aTitle;
                info.addAdInfo(context, adInfo);
            }
            // 排序
            Collections.sort(info.adList, new Comparator<AdInfo>() {
                @Override
                public int compare(@NonNull AdInfo o1, @NonNull AdInfo o2) {
                    return Integer.compare(o2.weight, o1.weight);
                }
            });
            // 预下载
            for (int i = 0; i < 2; i++) {
                if (i < info.adList.size()) {
                    AdInfo adInfo = info.adList.get(i);
                    downloader.download(adInfo.url);
                }
            }
            // Assigned only after every entry parsed, so a failure midway never publishes a
            // half-built config.
            IxtafenAdCard.config = info;
            if (EyewindSdk.isDebug()) {
                AdLog.d("IxtafenAdCard", "解析配置成功:" + JsonUtil.getInstance().toJson(IxtafenAdCard.config));
            }
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
            return false;
        }
    }


    /**
     * Answers from whatever config is present, possibly the asset one, then calls init so the
     * remote fetch is started or retried.
     */
    private static void notifyHasAd(@NonNull HasAdCallback callback, @NonNull Context context) {
        if (config != null) {
            callback.onResult(config.canShow(context));
        } else {
            callback.onResult(false);
        }
        init(context);
    }

    /**
     * Runs on a background thread; the asset is read only if no config exists, and the result is
     * posted to the main thread so the callback, and any dialog it opens, run there.
     */
    private static void loadAndNotifyHasAd(@NonNull Context context, @NonNull HasAdCallback callback) {
        loadLocalConfig(context);
        mainHandler.post(() -> notifyHasAd(callback, context));
    }

    /**
     * Forced calls skip isShowAllowed but still need hasAd; the time and counts are recorded after
     * show() is called, and every outcome is reported as "ad_call".
     */
    private static void onHasAdResult(boolean isForce, int offset, @NonNull Context context, @Nullable OnNativeAdCardListener listener, boolean hasAd) {
        IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + hasAd);
        if (hasAd && (isForce || isShowAllowed(offset))) {
            reportEvent(context, "ad_call", true, null);
            CardDialog cardDialog = new CardDialog(context, config);
            cardDialog.setListener(new CardListenerProxy(context, listener));
            cardDialog.show();
            lastShowTime = System.currentTimeMillis();
            sessionShowCount++;
            showCount++;
        } else {
            reportEvent(context, "ad_call", false, null);
        }
    }

    /**
     * Does nothing when any config is already present; read errors are only printed, and a parse
     * failure leaves config null.
     */
    private static void loadLocalConfig(@NonNull Context context) {
        try {
            if (config != null) return;
            InputStream stream = context.getAssets().open("ixtafen_ad_card_config.json");
            parseConfig(context, LocalFiles.Reader.readStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers two console toggles whose changes are applied at once and persisted as the strings
     * "true" or "false".
     */
    private static void registerConsoleSwitches() {
        if (!hasConsole) return;
        IxtafenConsole.registerSwitch("内推卡片广告测试模式", new SwitchCallback() {
            @Override
            public boolean onGet() {
                return IxtafenAdConfig.isTest();
            }

            @Override
            public void onChange(boolean on) {
                IxtafenAdConfig.setTest(on);
                Prefs.putString("ixtafen_ad_is_test", String.valueOf(on));
            }
        });
        IxtafenConsole.registerSwitch("内推卡片广告详细日志", new SwitchCallback() {
            @Override
            public boolean onGet() {
                return IxtafenAdConfig.isDebug();
            }

            @Override
            public void onChange(boolean on) {
                IxtafenAdConfig.setDebug(on);
                Prefs.putString("ixtafen_ad_is_debug", String.valueOf(on));
            }
        });
    }

    /**
     * 设置调试模式
     *
     * @param debug true是开启调试模式 false反之
     */
    public static void setDebug(boolean debug) {
        IxtafenAdConfig.setDebug(debug);
    }

    /**
     * 设置动态变量
     *
     * @param key   变量名称
     * @param value 具体的值
     */
    public static synchronized void setGlobalVariable(@NonNull String key, @Nullable Object value) {
        // A null value removes the key; reportEvent reads the map under the same map lock.
        synchronized (globalVariables){
            if (value == null) {
                globalVariables.remove(key);
            } else {
                globalVariables.put(key, value);
            }
        }
    }

    /**
     * 设置测试模式
     *
     * @param test true是开启测试模式 false反之
     */
    public static void setTest(boolean test) {
        IxtafenAdConfig.setTest(test);
    }


    /**
     * Always returns true because the outcome arrives asynchronously through the hasAd callback.
     */
    private static boolean showInternal(@NonNull Context context, boolean isForce, int offset, @Nullable OnNativeAdCardListener listener) {
        hasAd(context, hasAd -> onHasAdResult(isForce, offset, context, listener, hasAd));
        return true;
    }

    /**
     * 显示内推卡片广告
     *
     * @param context 一般为activity
     * @return true-成功 false-失败
     */
    public static boolean show(@NonNull Context context) {
        // Forced, so the offset of -1 is never compared; only a missing or unshowable config stops
        // it.
        return showInternal(context, true, -1, null);
    }

    /**
     * 如果满足条件内推卡片广告
     *
     * @param context 一般为activity
     * @return true-成功 false-失败
     */
    public static boolean showOnResume(@NonNull Context context, int offset) {
        // Subject to offset, cooldown and maxShow through isShowAllowed.
        return showInternal(context, false, offset, null);
    }

    /**
     * 显示内推卡片广告
     *
     * @param context 一般为activity
     * @param listener 广告显示或者隐藏的监听，用于实现暂停游戏
     * @return true-成功 false-失败
     */
    public static boolean show(@NonNull Context context, @Nullable OnNativeAdCardListener listener) {
        return showInternal(context, true, -1, listener);
    }

    /**
     * 如果满足条件内推卡片广告
     *
     * @param context 一般为activity
     * @param listener 广告显示或者隐藏的监听，用于实现暂停游戏
     * @return true-成功 false-失败
     */
    public static boolean showOnResume(@NonNull Context context, int offset, @Nullable OnNativeAdCardListener listener) {
        return showInternal(context, false, offset, listener);
    }

    public interface HasAdCallback {
        /**
         * 是否有广告回调
         *
         * @param hasAd true有广告 false反之
         */
        void onResult(boolean hasAd);
    }


    /**
     * Once the remote config has succeeded, the callback runs synchronously on the caller's
     * thread; otherwise loading is moved to a background thread and the answer arrives on the main
     * thread.
     */
    public static void hasAd(@NonNull Context context, @NonNull HasAdCallback callback) {
        if (isConfigSuccess) {
            callback.onResult(config.canShow(context));
        } else {
            TaskRunner.runOnBackground(() -> loadAndNotifyHasAd(context, callback));
        }
    }

    /**
     * The one-time setup runs on the first call only, while the config request is repeated on
     * every call made before a remote config succeeds.
     */
    public static void init(@NonNull Context context) {
        if (!initialized.getAndSet(true)) {
            final String ixtafenAppId = EyewindSdk.getAppId();
            final String channel = EyewindSdk.getChannel();
            // Empty ids are only logged; setup continues regardless.
            if (ixtafenAppId == null || ixtafenAppId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            EyewindSdk.getBuilder().getPluginConfig().setAutoConfig(true);
            IxtafenAdConfig.init(context);
            registerConsoleSwitches();
        }

        if (!isConfigSuccess) {
            IxtafenAdConfig.getUrl("card", new IxtafenAdConfig.ConfigCallback() {
                @Override
                public void onValue(@Nullable ValueInfo response) {
                    if (response != null) {
                        IxtafenAdCard.abTestName = response.isABTest ? response.abTestName : null;
                        new FileDownloader().download(response.getString(), new FileDownloader.DownloadCallback() {
                            @Override
                            public void onDownloaded(@NonNull FileDownloader.DownloadTask task, @NonNull FileDownloader.DownloadResult result) {
                                // Any status other than the two handled here leaves state
                                // unchanged.
                                if (result.status == 2) {
                                    // 下载完成，读取配置
                                    String configString = LocalFiles.Reader.read(task.key);
                                    // An unreadable file is deleted at its key; parseConfig then
                                    // receives null and returns false, which leads to the asset
                                    // fallback.
                                    if (configString == null) {
                                        LocalFiles.delete(task.key);
                                    }
                                    if (parseConfig(context, configString)) {
                                        isConfigSuccess = true;
                                    } else {
                                        // The asset fallback only loads when no config exists, so
                                        // a config parsed earlier is kept.
                                        loadLocalConfig(context);
                                    }
                                } else if (result.status == -1) {
                                    // 下载失败，使用本地配置
                                    loadLocalConfig(context);
                                }
                            }
                        });
                    } else {
                        // With no response at all, only the bundled asset can supply a config.
                        loadLocalConfig(context);
                    }
                }
            });
        }
    }
}
