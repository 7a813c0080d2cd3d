package target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import transition.ImageTransition;

/**
 * A Glide target whose subclasses get the loaded resource through
 * onResourceReady(T, ImageTransition).
 */
public abstract class ImageTarget<T> extends CustomTarget<T> {

    public abstract void onResourceReady(@NonNull T resource, @Nullable ImageTransition<? super T> transition);

    @Override
    public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onResourceReady(resource, (ImageTransition<? super T>) null);
    }
}
