/*
 * Gives fixed ad-display answers as static checks: no result depends on the controller or the
 * scene. Each canShow method approves its ad type for any scene, isReady reports true, shouldSkip
 * reports false and getPlacement returns an empty string. The onBeforeShow and onAfterShow hooks
 * have empty bodies, so callers can invoke them around a show without side effects.
 */
package app.ads2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 广告策略：默认允许所有场景展示。
 */
public final class AdPolicy {

    public static boolean isReady(IAdController controller) {
        return true;
    }

    @Nullable
    public static String getPlacement(IAdController controller) {
        return "";
    }

    public static boolean shouldSkip(IAdController controller) {
        return false;
    }

    public static boolean canShowSplash(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static boolean canShowBanner(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static boolean canShowReward(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static boolean canShowInterstitial(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static boolean canShowNative(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static boolean canShowOpenAd(IAdController controller, @NonNull SceneInfo sceneInfo) {
        return true;
    }

    public static void onBeforeShow(IAdController controller, AdInfo adInfo) {}

    public static void onAfterShow(IAdController controller, AdInfo adInfo) {}
}
