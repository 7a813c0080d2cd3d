/*
 * A do-nothing adapter built on BaseAdAdapter: every lifecycle and preload call is a no-op, every
 * readiness or show call returns false, its priority is 0 and its name is "EmptyAd". Callers that
 * hold it never see an ad loaded, ready or shown, yet still get a usable AdConfig.
 */
package app.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.adapter.BaseAdAdapter;
import com.ixtafen.lib.ad.info.SceneInfo;

import config.AdConfig;

public class EmptyAdAdapter extends BaseAdAdapter {

    @Override
    public void init(@NonNull Application application) {

    }

    /**
     * Always false, so any initialisation check made against this adapter fails.
     */
    @Override
    public boolean isInitializedFor(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean showScene(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean isLoadingNow(@NonNull Context context) {
        return false;
    }

    @Override
    public void preload(@NonNull Context context, @NonNull SceneInfo sceneInfo) {

    }

    @Override
    public boolean isReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isPrepared(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isRewardReady(@NonNull Context context) {
        return false;
    }
    /**
     * parent is nullable here because the body never touches it; the same holds for showInLayout,
     * attachView and showBannerView.
     */
    @Override
    public boolean showOverlay(@NonNull Context activity, @Nullable ViewGroup parent, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean showInLayout(@NonNull Context activity, @Nullable ViewGroup parent, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    /**
     * Constant 0 for every context; a positive priority from another adapter is larger.
     */
    @Override
    public int getPriority(@NonNull Context context) {
        return 0;
    }

    @Override
    public boolean canShowScene(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    /**
     * Rejects every SDK type name, whatever sdkName holds.
     */
    @Override
    public boolean isTypeAllowed(@NonNull Context context, @NonNull String sdkName) {
        return false;
    }

    @Override
    public String getAdName() {
        return "EmptyAd";
    }

    /**
     * Returns a new default AdConfig on each call, never null and never shared between callers.
     */
    @NonNull
    @Override
    public AdConfig createConfig() {
        return new AdConfig();
    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void attachView(@NonNull Context context, @Nullable ViewGroup parent) {

    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public boolean showBannerView(@NonNull Context context, @Nullable ViewGroup parent, @NonNull SceneInfo sceneInfo) {
        return false;
    }
}
