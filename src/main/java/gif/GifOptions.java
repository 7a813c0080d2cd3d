/*
 * Holds two Option keys used in gif decoding. One is a decode format that defaults to
 * DecodeFormat.d. The other is a flag that, when true, makes StreamGifDecoder.handles refuse the
 * stream.
 */
package gif;

import com.bumptech.glide.load.DecodeFormat;

import load.Option;

/**
 * Options for controlling decoding of all gifs.
 *
 */
public final class GifOptions {
    public static final Option<DecodeFormat> decodeFormat =
            Option.of(
                    "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
                    DecodeFormat.d);

    /**
     * <p>Gif 动画</p>
     *
     */
    public static final Option<Boolean> disableAnimation =
            Option.of(
                    "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
}
