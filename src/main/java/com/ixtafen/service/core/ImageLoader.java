/*
 * Loads local image files into views through one shared instance, which holds a main-thread
 * Handler for posting.
 */
package com.ixtafen.service.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import app.App;

/**
 * Shows image files in views through Glide, on the main thread whichever thread asks; a file
 * changed in place is loaded anew.
 */
public class ImageLoader {
    public static final ImageLoader instance = new ImageLoader();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void display(ImageView view, String path) {
        // The file's lastModified time is the cache signature, so a rewritten file misses Glide's
        // cache; a missing file gives 0.
        main.post(() -> Glide.with(view).load(path).signature(new ObjectKey(new File(path).lastModified())).into(view));
    }

    /** Empties the memory cache (main thread). */
    public void clear() {
        Glide.get(App.getContext()).clearMemory();
    }
}
