package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import compress.CompressListener;

/**
 * Stand-in for the Luban image compressor (not served): a file no larger than ignoreBy KB is
 * handed back as it is; a larger one is decoded at the largest power-of-two reduction that keeps
 * its short side at 1080 px or more and written as a JPEG into the cache. Runs on the calling
 * thread and reports each file through the listener.
 */
public final class Luban {
    private final Context context;
    private final List<Uri> uris = new ArrayList<>();
    private int ignoreKb = 100;
    private CompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<Uri> list) {
        uris.addAll(list);
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Blocks until every file is done and calls the listener on this thread. Luban's launch
     * compresses on a background thread and reports on the main thread.
     */
    public void launch() {
        for (Uri uri : uris) {
            if (listener != null) listener.onStart();
            try {
                File file = compress(uri);
                if (listener != null) listener.onSuccess(file);
            } catch (IOException e) {
                if (listener != null) listener.onError(e);
            }
        }
    }

    private File compress(Uri uri) throws IOException {
        File source = new File(uri.getPath());
        if (source.length() <= ignoreKb * 1024L) return source;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0) throw new IOException("not an image: " + source);
        int sample = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1080) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("not an image: " + source);
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
