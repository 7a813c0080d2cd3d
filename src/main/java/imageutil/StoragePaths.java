/*
 * Builds image, video and config directory paths under the app's files and cache directories, and
 * creates them when the class first initialises. The base paths come from App.getContext(), so the
 * context must exist before any member of this class is touched.
 */
package imageutil;

import java.io.File;

import app.App;

/**
 * 缓存路径
 *
 */
public class StoragePaths {
    private static final String SEPARATOR = File.separator;
    /**
     * Static fields initialise in textual order, so these two must stay above the joined paths
     * that read them.
     */
    private static final String FILES_DIR = getFilesPath();
    private static final String CACHE_DIR = getCachePath();
    private static final String IMAGE_DIR = "image" + SEPARATOR;
    private static final String VIDEO_DIR = "video" + SEPARATOR;
    private static final String CONFIG_DIR = "config" + SEPARATOR;
    private static final String LOG_DIR = "log" + SEPARATOR;
    private static final String FILES_IMAGE_DIR = FILES_DIR + IMAGE_DIR;
    private static final String FILES_VIDEO_DIR = FILES_DIR + VIDEO_DIR;
    private static final String FILES_CONFIG_DIR = FILES_DIR + CONFIG_DIR;
    private static final String FILES_LOG_DIR = FILES_DIR + LOG_DIR;
    private static final String CACHE_IMAGE_DIR = CACHE_DIR + IMAGE_DIR;
    private static final String CACHE_VIDEO_DIR = CACHE_DIR + VIDEO_DIR;
    private static final String CACHE_CONFIG_DIR = CACHE_DIR + CONFIG_DIR;

    static {
        // Each of these paths ends with a separator and has no dot after it, so ensureDirExists
        // creates the full directory.
        FileUtils.ensureDirExists(FILES_IMAGE_DIR);
        FileUtils.ensureDirExists(FILES_VIDEO_DIR);
        FileUtils.ensureDirExists(FILES_CONFIG_DIR);

        FileUtils.ensureDirExists(CACHE_IMAGE_DIR);
        FileUtils.ensureDirExists(CACHE_VIDEO_DIR);
        FileUtils.ensureDirExists(CACHE_CONFIG_DIR);

    }

    public static String getCachePath() {
        return App.getContext().getCacheDir().getPath() +SEPARATOR;
    }

    public static String getFilesPath() {
        return App.getContext().getFilesDir().getPath() + SEPARATOR;
    }

    /**
     * The file goes in a head folder under the files image directory with a .jpg suffix, for
     * example image/head/abc.jpg. Because the path has an extension, only the head folder is
     * created.
     */
    public static String getHeadImagePath(String fileName) {
        String path = getFilesImageDir() + "head" + SEPARATOR + fileName +".jpg";
        FileUtils.ensureDirExists(path);
        return path;
    }

    public static String getFilesImageDir() {
        return FILES_IMAGE_DIR;
    }
}
