package loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the photo picker library's image engine: the picker hands it the pictures to show.
 */
public interface ImageLoader {
    void loadImage(Context context, String url, ImageView imageView);

    void loadThumbnail(Context context, String url, ImageView imageView);

    void loadRounded(Context context, String url, ImageView imageView);

    void pauseRequests(Context context);

    void resumeRequests(Context context);

    void loadSized(Context context, ImageView imageView, String url, int width, int height);
}
