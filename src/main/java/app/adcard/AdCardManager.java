/*
 * Decides whether and when to show a card-style ad dialog from a queue of ad items built out of a
 * JSON configuration. init reads the configuration URL from a remote parameter, downloads the JSON
 * with a 128-hour file cache and parses it into the static config. When the parameter, the
 * download or the parse fails, it falls back to a JSON file bundled in the app's assets.
 * checkHasAd either answers from the loaded config or first loads the asset copy on a background
 * thread and replies on the main thread. showCard opens the dialog when the cooldown and show
 * limits allow, and each call, show, click and close is reported as an event carrying the shared
 * extra params.
 */
package app.adcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.AdCardDialog;

import app.download.MediaItem;
import app.download.MediaQueue;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.DebugLog;
import com.ixtafen.service.core.EventReporter;
import com.ixtafen.service.core.IxtafenServiceConfig;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.FileHelper;
import com.ixtafen.service.core.LocaleHelper;
import com.ixtafen.service.core.info.ValueInfo;

import listener.AdListener2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.App;

import org.json.JSONArray;
import org.json.JSONObject;

import util.BackgroundRunner;
import utils.GsonHolder;

public class AdCardManager {
    // 配置数据
    private static MediaQueue config;

    // 下载器
    private static final FileDownloader downloader = new FileDownloader();
    // 其他参数
    private static final Map<String, Object> params = new HashMap<>();
    /**
     * Set from the remote parameter only when it belongs to an A/B test, and added to every event
     * as "abtest" when non-empty.
     */
    private static String abTestName;
    /**
     * Becomes true only after a remote config parses or the remote URL comes back empty; the asset
     * fallback leaves it false, so later hasAd or checkHasAd calls go through init again.
     */
    public static boolean loaded = false;
    // 显示记录
    private static long lastShownTime = 0;
    /**
     * Counts cards shown by showCard and is compared with maxShow in canShowAd; nothing in this
     * class resets it.
     */
    private static int serverShowCount = 0;
    private static int showCount = 0;
    /**
     * getAndSet lets the one-time setup in init run once, even when init is reached from several
     * threads.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Lets loadAndNotify hand its result back to the main thread after the background asset load.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * success means the current config has available items for this device, not merely that
     * loading finished.
     */
    public interface ConfigCallback {
        void onResult(boolean success);
    }
    // 显示条件检查
    private static boolean canShowAd(int force) {
        // Only reached when hasAd is true, and callers give true only with a non-null config.
        // cdTime is in seconds, so cdTime = 60 needs 60000 ms since the last show. serverShowCount
        // starts at 0, so with maxShow = 3 this passes while the count is 0, 1 or 2.
        return force >= config.maxRetries && (lastShownTime == 0 || System.currentTimeMillis() - lastShownTime > config.timeoutSeconds * 1000L) && serverShowCount < config.concurrency;
    }

    /**
     * Reports each dialog event, then forwards it to the caller's listener when one was given.
     * Both onShow and onAdShow report "ad_show"; onShow passes no item, so its event gets ad_id
     * "card".
     */
    private static class ForwardingListener implements AdListener2<MediaItem> {
        private final Context context;
        @Nullable
        private final AdListener2 listener;

        private ForwardingListener(Context context, @Nullable AdListener2 listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onShow() {
            reportEvent(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onAdClick(MediaItem item) {
            reportEvent(context, "ad_click", true, item);
            if (listener != null) {
                listener.onAdClick(item);
            }
        }

        @Override
        public void onAdShow(MediaItem item) {
            reportEvent(context, "ad_show", true, item);
            if (listener != null) {
                listener.onAdShow(item);
            }
        }

        @Override
        public void onClose() {
            reportEvent(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Returns the name it stores so it can be used inline; passing null clears it, which drops
     * "abtest" from later events.
     */
    static String setAbTestName(String name) {
        abTestName = name;
        return name;
    }

    // 整合上报方法
    private static void reportEvent(Context context, String event, boolean flag, @Nullable MediaItem item) {
        Map<String, Object> data;
        synchronized (params) {
            // A copy taken under the lock, so a concurrent putParam cannot change the map while
            // keys are added and the copy is reported.
            data = new HashMap<>(params);
        }
        data.put("ad_type", "ew_card");
        data.put("app_id", App.getIxtafenAppId());
        if (abTestName != null && !abTestName.isEmpty()) {
            data.put("abtest", abTestName);
        }
        // "ad_call" records whether the card was actually opened: showCard passes true when it
        // shows the dialog and false when it does not.
        if (event.equals("ad_call")) {
            data.put("flags", flag ? "has_ad" : "no_ad");
        } else if (event.equals("ad_show") || event.equals("ad_click")) {
            if (item != null) {
                data.put("ad_id", item.adId);
                data.put("ad_material_type", item.cacheSource);
                // Materials whose cache source contains "local" report the fixed id "local"
                // instead of the item's file id.
                if (item.cacheSource.contains("local")) {
                    data.put("ad_material_id", "local");
                } else {
                    data.put("ad_material_id", item.fileId);
                }
                data.put("ad_group_id", item.adGroupId);
            } else {
                data.put("ad_id", "card");
            }
        }
        EventReporter.report(event, data);

    }

    static void loadLocalConfigFallback(Context context) {
        loadConfigFromAssets(context);
    }

    public static MediaQueue getConfig() {
        return config;
    }

    /**
     * When loaded is true, the callback runs at once on the calling thread. Otherwise the asset
     * config is loaded in the background and the callback runs later on the main thread, followed
     * by a call to init.
     */
    public static void checkHasAd(Context context, ConfigCallback callback) {
        if (loaded) {
            if (config != null) {
                callback.onResult(config.hasAvailableItems(context));
            } else callback.onResult(false);
        } else BackgroundRunner.execute(() -> loadAndNotify(context, callback));
    }

    /**
     * Before loading finishes, this returns false and starts init, so a first call never reports
     * an ad even if one will become available.
     */
    public static boolean hasAd(Context context) {
        if (loaded) {
            if (config != null) {
                return config.hasAvailableItems(context);
            } else return false;
        }
        init(context);
        return false;
    }

    /**
     * The URL lookup below runs on every call while loaded is false, so repeated calls can start
     * several downloads.
     */
    public static void init(Context context) {
        if (!initialized.getAndSet(true)) {
            String ixtafenAppId = App.getIxtafenAppId();
            String channel = App.getChannel();
            if (ixtafenAppId == null || ixtafenAppId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            App.getSettings().getPluginConfig().setAdCardEnabled(true);
            IxtafenServiceConfig.init(context);
        }
        // A null ValueInfo falls back to the asset file. An empty URL marks loading done with no
        // config, which turns off all cards.
        if (!loaded) {
            IxtafenServiceConfig.getParam("ad_card_url", new IxtafenServiceConfig.ParamCallback() {
                @Override
                public void onResult(@Nullable ValueInfo valueInfo) {
                    if (valueInfo != null) {
                        String string = valueInfo.getString();
                        if (string == null || string.isEmpty()) {
                            loaded = true;
                            config = null;
                            return;
                        }
                        setAbTestName(valueInfo.isABTest ? valueInfo.abTestName : null);
                        // A separate downloader so this file's cache rule does not replace the
                        // default one that the shared downloader uses for media.
                        FileDownloader downloader = new FileDownloader();
                        downloader.setCacheFactory(new FileDownloader.CacheFactory() {
                            // 128 h × 3,600,000 ms = 460,800,000 ms; a cached file older than that
                            // by its modification time is downloaded again.
                            private static final long CACHE_DURATION = 460800000L; // 128小时

                            @Override
                            public boolean isExpired(@NonNull String s, @NonNull File file) {
                                long currentTime = System.currentTimeMillis();
                                long lastModified = file.lastModified();
                                return currentTime - lastModified > CACHE_DURATION;
                            }
                        });
                        downloader.download(valueInfo.getString(), new FileDownloader.Callback() {
                            @Override
                            public void onResult(@NonNull FileDownloader.Request request, @NonNull FileDownloader.Response response) {
                                // Only state 2 (file ready) and -1 (failed) are handled; any other
                                // state leaves config and loaded as they are.
                                if (response.state == 2) {
                                    String json = FileHelper.Reader.readFile(request.file);
                                    // An unreadable file is deleted so it is fetched again next
                                    // time. The null json then makes parseConfig fail, which leads
                                    // to the asset fallback.
                                    if (json == null) {
                                        FileHelper.delete(request.file);
                                    }
                                    boolean result = parseConfig(context, json);
                                    if (result) {
                                        loaded = true;
                                    } else {
                                        loadLocalConfigFallback(context);
                                    }
                                } else if (response.state == -1) {
                                    loadLocalConfigFallback(context);
                                }
                            }
                        });
                    } else {
                        loadLocalConfigFallback(context);
                    }
                }
            });
        }
    }

    public static void initWithAppIdAndChannel(Context context, String appId, String channel) {
        App.getSettings().setIxtafenAppId(appId).setChannel(channel);
        init(context);
    }

    // 解析配置
    private static boolean parseConfig(Context context, @Nullable String rawConfig) {
        if (rawConfig == null) {
            IxtafenLog.logLibError("IxtafenAdCard", "配置为null");
            return false;
        }
        try {
            JSONObject configJson = new JSONObject(rawConfig);
            String defaultTitle = LocaleHelper.getText(configJson.getJSONObject("title"));
            String defaultButton = LocaleHelper.getText(configJson.getJSONObject("button"));
            // cdTime, offset and maxShow become the cooldown, minimum force value and show limit
            // used by canShowAd.
            int cdTime = configJson.getInt("cdTime");
            boolean isOpen = configJson.getBoolean("isOpen");
            int offset = configJson.getInt("offset");
            int maxShow = configJson.getInt("maxShow");
            int loopCount = configJson.getInt("loopCount");
            int closeStartDelay = configJson.getInt("closeStartDelay");
            MediaQueue queue = new MediaQueue();
            queue.enabled = isOpen;
            queue.title = defaultTitle;
            queue.timeoutSeconds = cdTime;
            queue.maxRetries = offset;
            queue.concurrency = maxShow;
            queue.repeatCount = loopCount;
            queue.closeStartDelay = closeStartDelay;
            // Items with no "pkg" or with no entry for the current locale are skipped. The rest
            // are added only if their package is not installed.
            JSONArray array = configJson.getJSONArray("configs");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject itemJson = array.getJSONObject(i);
                int weight = itemJson.getInt("weight");
                String adId = itemJson.getString("ad_id");
                String link = null;
                if (itemJson.has("link")) {
                    link = itemJson.getString("link");
                    String creative = App.getInstallInfo().getCreative();
                    // Adds the install creative and the app id as extra query parameters to
                    // tracking links that already have a query string, and only when a creative is
                    // known.
                    if (creative != null && !creative.isEmpty() && (link.startsWith("https://app.adjust.com") && link.contains("?"))) {
                        link = link + "&creative=" + creative + "&campaign=" + App.getIxtafenAppId();
                    }
                }
                String pkg = null;
                if (itemJson.has("pkg")) {
                    pkg = itemJson.getString("pkg");
                }
                if (pkg == null || pkg.isEmpty()) {
                    IxtafenLog.e("pkg不应为空");
                    continue;
                }
                JSONObject localesObject = itemJson.getJSONObject("locales");
                JSONObject enObject = LocaleHelper.getDefaultLocale(localesObject);
                JSONObject mainLocale = LocaleHelper.getCurrentLocale(localesObject);
                if (mainLocale != null) {
                    String caption = mainLocale.getString("caption");
                    String alternativeText = mainLocale.getString("alternativeText");
                    String mime = mainLocale.getString("mime");
                    String url = mainLocale.getString("url");

                    MediaItem item = new MediaItem();
                    item.adId = adId;
                    item.url = url;
                    item.adGroupId = itemJson.getString("adgroup_id");
                    // optString gives an empty string when "file_id" is absent, unlike the
                    // required getString fields that would abort the whole parse.
                    item.fileId = mainLocale.optString("file_id");
                    item.adType = itemJson.getString("ad_type");
                    item.caption = caption;
                    item.alternativeText = alternativeText;
                    item.packageName = pkg;
                    item.link = link;
                    item.priority = weight;
                    item.mimeType = mime;
                    item.hash = mainLocale.getString("hash");
                    // defaultHash is filled only when the default locale entry exists, so it can
                    // stay unset while hash is always set.
                    if (enObject !=null) {
                        item.defaultHash = enObject.getString("hash");
                    }
                    if (itemJson.has("localFirst")) {
                        item.localFirst = itemJson.getBoolean("localFirst");
                    }
                    // A MIME type containing "image" makes the URL the image (mediaType 1).
                    // Anything else is treated as video (mediaType 0), with previewUrl, or else
                    // thumbnail, as its image.
                    if (mime.contains("image")) {
                        item.imageUrl = url;
                        item.mediaType = 1;
                    } else {
                        item.videoUrl = url;
                        item.mediaType = 0;
                        if (mainLocale.has("previewUrl")) {
                            item.imageUrl = mainLocale.getString("previewUrl");
                        } else if (mainLocale.has("thumbnail")) {
                            item.imageUrl = mainLocale.getString("thumbnail");
                        }
                    }
                    // Per-locale button and title text override the top-level defaults.
                    String button = defaultButton;
                    if (mainLocale.has("button")) {
                        button = mainLocale.getString("button");
                    }
                    String title = defaultTitle;
                    if (mainLocale.has("title")) {
                        title = mainLocale.getString("title");
                    }

                    item.buttonText = button;
                    item.title = title;

                    queue.addIfNotInstalled(context, item);
                }
            }
            // Sorts by weight, highest first: weights 5, 20 and 10 end up in the order 20, 10, 5.
            Collections.sort(queue.items, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem o1, MediaItem o2) {
                    // 权重大的在前面
                    return Integer.compare(o2.priority, o1.priority);
                }
            });
            downloader.setCacheFactory(new FileDownloader.DefaultCacheFactory());
            // Pre-downloads the media of the two highest-weight items. With fewer items, the size
            // check skips the missing ones.
            for (int i = 0; i < 2; i++) {
                if (i < queue.items.size()) {
                    downloader.download(queue.items.get(i).url, null);
                }
            }
            config = queue;
            if (App.isDebug()) {
                DebugLog.log("IxtafenAdCard", "解析配置成功:" + GsonHolder.get().toJson(config));
            }
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
            return false;
        }
    }

    private static void notifyConfigCallback(ConfigCallback callback, Context context) {
        if (config != null) {
            callback.onResult(config.hasAvailableItems(context));
        } else {
            callback.onResult(false);
        }
        init(context);
    }

    /**
     * Runs on a background thread. The asset load is skipped when any config already exists, so it
     * never replaces a remote one.
     */
    private static void loadAndNotify(Context context, ConfigCallback callback) {
        loadConfigFromAssets(context);
        mainHandler.post(() -> notifyConfigCallback(callback, context));
    }

    // 显示广告核心方法
    private static void showCard(boolean force, int maxHorizontalRetries, Context context, AdListener2 adListener2, boolean hasAd) {
        IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + hasAd);
        // canShowAd reads config fields, so it must only run when hasAd is true; the && makes sure
        // of that.
        if (hasAd && (force || canShowAd(maxHorizontalRetries))) {
            reportEvent(context, "ad_call", true, null);

            AdCardDialog dialog = new AdCardDialog(context, config);
            dialog.setListener(new ForwardingListener(context, adListener2));
            dialog.show();

            // Recorded after dialog.show(), so with cdTime = 30 the next unforced card is allowed
            // only once more than 30,000 ms have passed.
            lastShownTime = System.currentTimeMillis();
            showCount++;
            serverShowCount++;
        } else {
            reportEvent(context, "ad_call", false, null);
        }
    }

    private static void loadConfigFromAssets(Context context) {
        try {
            if (config != null) {
                return;
            }
            // Any IOException, including a missing asset file, is only printed; config then stays
            // null and checks report no ad.
            InputStream is = context.getAssets().open("ixtafen_ad_card_config.json");
            parseConfig(context, FileHelper.Reader.readStream(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setDebug(boolean isDebug) {
        IxtafenServiceConfig.setDebug(isDebug);
    }

    /**
     * A null value removes the key, so later events no longer carry it.
     */
    public static synchronized void putParam(@NonNull String key, @Nullable Object value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }

    /**
     * Always forced, so only the presence of available items decides whether the card opens.
     */
    public static boolean showAdCard(Context context) {
        return showAdCardWithCallback(context, true, -1, null);
    }

    /**
     * Returns true at once whether or not a card is shown, because the decision may arrive later
     * through the callback.
     */
    private static boolean showAdCardWithCallback(Context context, boolean force, int maxHorizontalRetries, AdListener2 adListener2) {
        checkHasAd(context, hasAd -> {
            showCard(force, maxHorizontalRetries, context, adListener2, hasAd);
        });
        return true;
    }
}
