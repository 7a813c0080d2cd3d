package engine;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import listener.CompressResultCallback;

/**
 * Stand-in for the photo picker library's compress hook: the app compresses the picked files and
 * reports each source and result path.
 */
public interface CompressEngine {
    void onStartCompress(Context context, ArrayList<Uri> uris, CompressResultCallback callback);
}
