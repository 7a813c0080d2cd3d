/*
 * Callers ask the canShow method for an ad format with a scene before showing, then report each
 * show and close with its AdInfo.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * The app's ad strategy: which ads may show where, told of every show and close.
 */
public interface IAdController {
    boolean canShowSplash(@NonNull SceneInfo sceneInfo);

    boolean canShowBanner(@NonNull SceneInfo sceneInfo);

    boolean canShowInterstitial(@NonNull SceneInfo sceneInfo);

    boolean canShowInterstitialVideo(@NonNull SceneInfo sceneInfo);

    boolean canShowVideo(@NonNull SceneInfo sceneInfo);

    boolean canShowNative(@NonNull SceneInfo sceneInfo);

    /**
     * Both reports take a non-null AdInfo that describes the ad that showed or closed.
     */
    void onAdShow(@NonNull AdInfo adInfo);

    void onAdClose(@NonNull AdInfo adInfo);

    /**
     * Unlike the canShow checks, this takes no scene or ad.
     */
    boolean canCloseBanner();

    /** Whether the strategy is complete (for the debug console). */
    boolean onCheck();

    /** A description of the strategy (for the debug console). */
    @Nullable
    String onGetExplain();
}
