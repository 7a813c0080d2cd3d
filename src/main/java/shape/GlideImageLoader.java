/*
 * Singleton ImageLoader that hands every request to Glide. Each load method first returns without
 * loading when ActivityUtils.isValid rejects the context, then builds a Glide request that differs
 * only in target size, cropping, transforms and placeholder. Pausing and resuming act on the Glide
 * requests tied to the given context and skip that check.
 */
package shape;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtafen.paperone.R;

import common.ActivityUtils;

import loader.ImageLoader;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class GlideImageLoader implements ImageLoader {

    /**
     * The holder class is initialised once on the first getInstance call, so every caller receives
     * the same loader.
     */
    private static final class InstanceHolder {
        static final GlideImageLoader instance = new GlideImageLoader();
    }
    public static GlideImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a loader.
     */
    private GlideImageLoader() {

    }

    @Override
    public void loadImage(final Context context, String url, ImageView imageView) {
        if (!ActivityUtils.isValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, String url, ImageView imageView) {
        if (!ActivityUtils.isValid(context)) {
            return;
        }
        // Decodes at 200 by 200, center-cropped, showing the placeholder drawable until the image
        // arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadRounded(Context context, String url, ImageView imageView) {
        if (!ActivityUtils.isValid(context)) {
            return;
        }
        // override 180 by 180 combined with sizeMultiplier 0.5 requests about 90 by 90 pixels;
        // CenterCrop runs before RoundedCorners, so the 8-pixel radius rounds the already squared
        // image.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Affects the requests Glide tracks for this context; resumeRequests undoes it.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * Parameter order differs from the other methods: the view comes before the url, and the image
     * is loaded at exactly width by height.
     */
    @Override
    public void loadSized(Context context, ImageView imageView, String url, int width, int height) {
        if (!ActivityUtils.isValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(width, height)
                .into(imageView);
    }
}
