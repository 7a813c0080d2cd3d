package transition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition that Glide hands to an ImageTarget with a loaded resource.
 */
public interface ImageTransition<R> extends Transition<R> {
}
