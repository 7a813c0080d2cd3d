/*
 * Small file utilities: a delete that tolerates null, and readers that return a file's or stream's
 * whole content as UTF-8 text, with read errors turned into null.
 */
package com.ixtafen.service.core;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {
    public static boolean delete(File file) {
        // False for null, and when the file could not be deleted or did not exist.
        return file != null && file.delete();
    }

    public static class Reader {
        /** The file's text (UTF-8), or null when it can't be read. */
        @Nullable
        public static String readFile(File file) {
            // A missing path or a directory gives null without opening anything.
            if (file == null || !file.isFile()) return null;
            try {
                return readStream(new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }

        /** The stream's text (UTF-8), or null when it can't be read; the stream is closed. */
        @Nullable
        public static String readStream(InputStream in) {
            // Takes ownership of the stream: it is closed whether reading succeeds or fails.
            try (InputStream is = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
                // Decodes only after all bytes are read, so a multi-byte character split across
                // two buffer reads stays intact.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
