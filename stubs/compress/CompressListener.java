package compress;

import java.io.File;

/**
 * Stand-in for the image compressor's listener (see top.zibin.luban.Luban).
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
