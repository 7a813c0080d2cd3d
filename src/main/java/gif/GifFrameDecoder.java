/*
 * Decodes one frame of an ImageSource into a Bitmap resource backed by a pool, and accepts every
 * source.
 */
package gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import source.ImageSource;
import load.DecodeOptions;
import load.ResourceDecoder;
import resource.Resource;
import pool.BitmapPool;
import bitmap.BitmapDecoder;

public final class GifFrameDecoder implements ResourceDecoder<ImageSource, Bitmap> {

  private final BitmapPool bitmapPool;

  public GifFrameDecoder(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Resource<Bitmap> decode(@NonNull ImageSource source, int width, int height, @NonNull DecodeOptions options) {
    // The frame comes from source.getNextFrame() and is wrapped with the constructor's pool. The
    // requested width, height and options are ignored.
    return BitmapDecoder.obtain(source.getNextFrame(), bitmapPool);
  }

  @Override
  public  boolean handles(@NonNull ImageSource source, @NonNull DecodeOptions options) {
    return true;
  }
}
