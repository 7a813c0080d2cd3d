/*
 * Fetches a URL into a cache file named after it and tells a callback the outcome. download asks
 * the CacheFactory for the target file. A file that is already present and not expired is reported
 * as done at once; otherwise fetch runs through BackgroundRunner and the callback fires from that
 * task. fetch writes to a ".part" sibling and moves it into place only after a complete HTTP 200
 * body. stop silences later callbacks but does not cancel fetches that are already running.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.App;
import util.BackgroundRunner;

/**
 * Downloads files into the app's cache folder, on a background thread. A file already there is
 * reused until the cache factory says it has expired.
 */
public class FileDownloader {
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = -1;

    private CacheFactory cacheFactory = new DefaultCacheFactory();
    /**
     * volatile so that a background task sees a stop made from another thread.
     */
    private volatile boolean stopped;

    /**
     * Where a download goes and whether a file already there is used. A factory overrides
     * isExpired, or getCacheFile and isCacheValid (the settings page's avatar).
     */
    public interface CacheFactory {
        /**
         * By default the file is the MD5-named file from getFileForUrl.
         */
        default File getCacheFile(@NonNull String url) {
            return getFileForUrl(url);
        }

        /**
         * isCacheValid and isExpired are defined through each other, so an implementation must
         * override at least one of them; overriding neither makes the first call recurse until the
         * stack overflows.
         */
        default boolean isCacheValid(@NonNull String url, @NonNull File file) {
            return !isExpired(url, file);
        }

        default boolean isExpired(@NonNull String url, @NonNull File file) {
            return !isCacheValid(url, file);
        }
    }

    /** Downloaded files never expire. */
    public static class DefaultCacheFactory implements CacheFactory {
        @Override
        public boolean isExpired(@NonNull String url, @NonNull File file) {
            return false;
        }
    }

    public interface Callback {
        void onResult(@NonNull Request request, @NonNull Response response);
    }

    /**
     * Pairs the URL with the file chosen for it, so a callback knows where the bytes went.
     */
    public static class Request {
        public final String url;
        public final File file;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }
    }

    /** A Callback told with the downloaded file's path and the result's status. */
    public interface Listener extends Callback {
        void onResult(@NonNull DownloadInfo info, @NonNull DownloadResult result);

        @Override
        default void onResult(@NonNull Request request, @NonNull Response response) {
            // Adapts the Request/Response form: the file's path becomes DownloadInfo and the state
            // becomes DownloadResult.status.
            onResult(new DownloadInfo(request.file.getPath()), new DownloadResult(response.state));
        }
    }

    public static class DownloadInfo {
        public final String path;

        DownloadInfo(String path) {
            this.path = path;
        }
    }

    public static class DownloadResult {
        /** STATE_DONE or STATE_FAILED. */
        public final int status;

        DownloadResult(int status) {
            this.status = status;
        }
    }

    public static class Response {
        /** STATE_DONE or STATE_FAILED. */
        public final int state;

        Response(int state) {
            this.state = state;
        }
    }

    /** Results of downloads still running are no longer told. */
    public void stop() {
        stopped = true;
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        // Applies to download calls made after it.
        this.cacheFactory = cacheFactory;
    }

    /**
     * Uses the app cache directory, or the JVM temp directory when App has no context yet. The
     * ixtafen_download folder is created on every call; mkdirs just returns false when it already
     * exists.
     */
    private static File dir() {
        Context context = App.getContext();
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "ixtafen_download");
        dir.mkdirs();
        return dir;
    }

    /**
     * Places fileName under the download folder without checking that the file exists.
     */
    public static File getFile(String fileName) {
        return new File(dir(), fileName);
    }

    /** A file kept under the hash of its content, e.g. a default creative. */
    public static File getFileByHash(String hash, String extension) {
        // Adds the dot only when it is missing: ("abc", "png") and ("abc", ".png") both give
        // abc.png.
        return getFile(hash + (extension.startsWith(".") ? extension : "." + extension));
    }

    /** The file that the download of the URL goes to. */
    public static File getFileForUrl(String url) {
        try {
            // The MD5 of the UTF-8 bytes is 16 bytes. BigInteger(1, …) reads it as positive, and
            // %032x pads it to 32 hex digits, keeping the leading zeros that plain toString(16)
            // would drop.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return getFile(String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            // Fallback name when MD5 is unavailable: the decimal String.hashCode, which can begin
            // with a minus sign.
            return getFile(String.valueOf(url.hashCode()));
        }
    }

    public void download(String url) {
        // Fire-and-forget: the file is fetched, but nobody is told the result.
        download(url, null);
    }

    public void download(String url, @Nullable Callback callback) {
        // The factory picks the file before any check, so a custom getCacheFile decides both where
        // a cached copy is looked for and where a new download lands.
        File file = cacheFactory.getCacheFile(url);
        Request request = new Request(url, file);
        // isFile is false for a missing path or a directory; the URL is then fetched without
        // asking the factory.
        if (file.isFile() && !cacheFactory.isExpired(url, file)) {
            // A hit is answered on the caller's thread before download returns, and it does not
            // look at stopped.
            if (callback != null) callback.onResult(request, new Response(STATE_DONE));
            return;
        }
        BackgroundRunner.execute(() -> {
            // Any failure, a non-200 status included, becomes STATE_FAILED; there is no retry.
            int state = fetch(url, file) ? STATE_DONE : STATE_FAILED;
            // stopped is read after the fetch, so stop suppresses the result of a running download
            // but the file is still written.
            if (callback != null && !stopped) callback.onResult(request, new Response(state));
        });
    }

    private static boolean fetch(String url, File file) {
        // Bytes go to a ".part" file beside the target, so the target is replaced only once the
        // whole body has arrived.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds. The read timeout bounds each read, not the whole
            // download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, such as 206 or 304, counts as failure, and nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // try-with-resources closes both streams before the rename, so the data is fully
            // written when the file moves.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            // The download succeeds only if the rename succeeds.
            return part.renameTo(file);
        } catch (Exception e) {
            DebugLog.log("FileDownloader", "download failed: " + url + " " + e);
            // Removes the partial file so that a later attempt starts from nothing.
            part.delete();
            return false;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) connection.disconnect();
        }
    }
}
