/*
 * Adapts an InputStream to a gif decoder that takes a ByteBuffer. handles accepts the stream only
 * when animation is not disabled and the header parsers classify it as GIF. decode reads the whole
 * stream into memory, wraps the bytes, and passes them with the same size and options to the
 * delegate decoder. A read failure is logged at warn level and returned as a null resource rather
 * than thrown.
 */
package gif;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;

import load.DecodeOptions;
import load.ResourceDecoder;
import resource.Resource;
import pool.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final List<ImageHeaderParser> parsers;
    private final ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder;
    private final ArrayPool arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers,
                            ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder,
                            ArrayPool arrayPool) {
        this.parsers = parsers;
        this.gifDecoder = gifDecoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public  boolean handles(@NonNull InputStream source, @NonNull DecodeOptions options)
            throws IOException {
        // The disable flag is checked first, so the stream header is not parsed at all when
        // animation is off.
        return !options.get(GifOptions.disableAnimation)
                && com.bumptech.glide.load.a_2.f(parsers, source, arrayPool)
                == ImageHeaderParser.ImageType.GIF;
    }

    @Override
    public  Resource<GifDrawable> decode(@NonNull InputStream source, int width,
                        int height, @NonNull DecodeOptions options)
            throws IOException {
        byte[] data = readStream(source);
        if (data == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return gifDecoder.decode(byteBuffer, width, height, options);
    }

    /**
     * Copies the stream in 16384-byte chunks until read returns -1. It returns null on an
     * IOException and leaves the stream open.
     */
    private static byte[] readStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);

        int nRead;
        byte[] data = new byte[16384];
        try {
            while ((nRead = is.read(data)) != -1) {
                baos.write(data, 0, nRead);
            }
            baos.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return baos.toByteArray();
    }
}
