/*
 * Every callback has an empty default body, so an implementation overrides only the events it
 * wants. The per-ad methods receive the ad or card data as T, annotated @NonNull. The two failure
 * methods add a message that may be null.
 */
package listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener for the events of an ad, or of an ad card whose items are T. Every method is optional.
 */
public interface AdListener2<T> {
    default void onAdLoadStart(@NonNull T data) {
    }

    default void onAdLoad(@NonNull T data) {
    }

    default void onAdLoadFail(@NonNull T data, @Nullable String message) {
    }

    default void onAdShow(@NonNull T data) {
    }

    default void onAdShowFail(@NonNull T data, @Nullable String message) {
    }

    default void onAdClick(@NonNull T data) {
    }

    /**
     * success is true when the ad earned its reward (a video watched to the end).
     */
    default void onAdClose(@NonNull T data, boolean success) {
    }

    default void onAdReward(@NonNull T data) {
    }

    default void onAdRevenuePaid(@NonNull T data) {
    }

    /** An ad card was shown. */
    default void onShow() {
    }

    /** An ad card was closed. */
    default void onClose() {
    }
}
