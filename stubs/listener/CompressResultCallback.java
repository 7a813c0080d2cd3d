package listener;

/**
 * Stand-in for the photo picker library's compress result: source path and compressed path, both
 * null when compressing failed.
 */
public interface CompressResultCallback {
    void onCallback(String srcPath, String resultPath);
}
