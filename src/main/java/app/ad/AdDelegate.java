/*
 * Declares a scene-oriented ad contract: initialisation and loading queries, three readiness
 * checks, preloading and showing for a SceneInfo, display into a parent ViewGroup as overlay,
 * layout or banner, a per-SDK type filter and a factory for AdConfig.
 */
package app.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.info.SceneInfo;

import config.AdConfig;

/**
 * 广告适配器接口。
 */
public interface AdDelegate {

    boolean isInitializedFor(Context context);

    boolean showScene(Context context, SceneInfo sceneInfo);

    boolean isLoadingNow(Context context);

    void preload(Context context, SceneInfo sceneInfo);

    boolean isReady(Context context);

    boolean isPrepared(Context context);

    boolean isRewardReady(Context context);

    boolean showOverlay(Context activity, ViewGroup parent, SceneInfo sceneInfo);

    boolean showInLayout(Context activity, ViewGroup parent, SceneInfo sceneInfo);

    boolean canShowScene(Context context, SceneInfo sceneInfo);

    /**
     * The annotation restricts sdkName to the AdType string constants.
     */
    boolean isTypeAllowed(Context context, @AdType String sdkName);

    AdConfig createConfig();

    void attachView(Context context, ViewGroup parent);

    boolean showBannerView(Context context, ViewGroup parent, SceneInfo sceneInfo);
}
