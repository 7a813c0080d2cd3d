/*
 * Declares what an ad network adapter must provide: setup against the Application and per ad type,
 * readiness and loading queries per context, several ways to display an ad for a SceneInfo,
 * listener registration typed by T, and activity lifecycle callbacks. Only resolveContext,
 * onResume and onPause have defaults, so an implementation may leave those three out.
 */
package app.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import listener.AdListener2;
import listener.AdLoadCallback;

import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 广告适配器接口。
 */
public interface AdAdapter<T> {

    String getAdName();

    void init(@NonNull Application application);

    boolean isInitialized();

    boolean isSupported(@NonNull Context context);

    /**
     * The callback may be null, so implementations must check it before reporting load results
     * through it.
     */
    void setup(@NonNull Context context, @NonNull @AdType String adType, @Nullable AdLoadCallback callback);

    boolean canShow(@NonNull Context context);

    boolean isLoading(@NonNull Context context);

    /**
     * The default ignores the activity and returns the given context; override it when display
     * needs a different context.
     */
    default Context resolveContext(@NonNull Context context, @NonNull Activity activity) {
        return context;
    }

    void recordScene(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    /**
     * Listeners passed here, to addListener and to the other show methods share the type parameter
     * T, so one listener type serves the whole adapter.
     */
    boolean showInView(@NonNull Context context, @NonNull ViewGroup decorView, @NonNull SceneInfo sceneInfo, @NonNull AdListener2<T> listener);

    boolean showBanner(@NonNull Context context, ViewGroup parentView, @NonNull SceneInfo sceneInfo);

    boolean showAdWithListener(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdListener2<T> listener);

    boolean showNative2(@NonNull Context context, @NonNull ViewGroup parentView, @NonNull SceneInfo sceneInfo);

    boolean isPrepared2(@NonNull Context context);

    void addListener(@NonNull AdListener2<T> listener);
    void removeListener(@NonNull AdListener2<T> listener);

    boolean showAdWithCallback(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdListener2<T> listener);

    void load(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    boolean isAvailable(@NonNull Context context);

    void onCreate(@NonNull Activity activity);

    default void onResume(@NonNull Activity activity) {
    }

    default void onPause(@NonNull Activity activity) {
    }

    void onDestroy(@NonNull Activity activity);
    int getPriority(@NonNull Context context);
}
