/*
 * Models one save as string values and named files in insertion-ordered maps, plus a type and an
 * update time. write() zips the file contents as numbered entries f0, f1 and so on, followed by a
 * meta.json describing everything. It writes to a .part file and then renames it over the archive.
 * load() clears the maps and rebuilds them from meta.json, extracting each referenced entry into
 * the _files folder.
 */
package listeners;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * One save archive (".fd"), self-contained: a zip holding "meta.json" (type, update time, the
 * string values, and for each embedded file its key, name and entry) and one entry "fN" per file
 * that existed when write() ran. load() reads it back and unpacks the files into the folder
 * "&lt;archive&gt;_files" beside it; a file that was missing comes back with its name and no file.
 */
public class SaveEntry {
    private static final String TAG = "SaveEntry";
    private static final String META = "meta.json";

    private final File file;
    /**
     * LinkedHashMap keeps insertion order, so meta.json lists keys in the order they were put;
     * putting an existing key replaces its value in place.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, FileItem> files = new LinkedHashMap<>();
    private String type = "";
    private long updateTime;

    public SaveEntry(File file) {
        this.file = file;
    }

    public File localFile() {
        return file;
    }

    /** The name the archive is stored under remotely. */
    public String remoteName() {
        return file.getName();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void putFile(String key, String name, File content) {
        files.put(key, new FileItem(name, content));
    }

    public FileItem getFile(String key) {
        return files.get(key);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** Writes the archive through a temporary file; on an error the old archive stays as it was. */
    public void write() {
        File part = new File(file.getPath() + ".part");
        try {
            JSONObject meta = new JSONObject().put("type", type).put("updateTime", updateTime);
            JSONObject strings = new JSONObject();
            for (Map.Entry<String, String> value : values.entrySet()) {
                // A null value is stored as JSONObject.NULL, because put with a plain null would
                // drop the key; load turns it back into null.
                strings.put(value.getKey(), value.getValue() == null ? JSONObject.NULL : value.getValue());
            }
            meta.put("values", strings);
            JSONObject items = new JSONObject();
            // items is attached before it is filled; meta holds it by reference, so the puts made
            // in the loop still reach meta.json.
            meta.put("files", items);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(part))) {
                // n counts only files that exist, so entry names stay contiguous. With three files
                // where the second is missing, the entries are f0 and f1, and the missing one is
                // recorded with a name but no entry field.
                int n = 0;
                for (Map.Entry<String, FileItem> item : files.entrySet()) {
                    JSONObject info = new JSONObject().put("name", item.getValue().name);
                    File content = item.getValue().file;
                    if (content != null && content.isFile()) {
                        String entry = "f" + n++;
                        info.put("entry", entry);
                        zip.putNextEntry(new ZipEntry(entry));
                        try (InputStream in = new FileInputStream(content)) {
                            copy(in, zip);
                        }
                        zip.closeEntry();
                    }
                    items.put(item.getKey(), info);
                }
                // meta.json goes last, after the loop has recorded every entry name in items.
                zip.putNextEntry(new ZipEntry(META));
                zip.write(meta.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            // A failed rename becomes an exception, so the catch deletes the .part file and the
            // previous archive stays in place.
            if (!part.renameTo(file)) {
                throw new IOException("Can't replace " + file);
            }
        } catch (Exception e) {
            part.delete();
            Log.e(TAG, "Can't write " + file, e);
        }
    }

    /** Reads the archive; an unreadable one leaves this entry empty. */
    public SaveEntry load() {
        // Both maps are emptied first, so values put before load never survive it, even when the
        // read succeeds.
        values.clear();
        files.clear();
        // For an archive save.fd, files are extracted to save.fd_files/f0, f1 and so on.
        File dir = new File(file.getPath() + "_files");
        try (ZipFile zip = new ZipFile(file)) {
            JSONObject meta = new JSONObject(read(zip, zip.getEntry(META)));
            // Absent type or updateTime read as "" and 0, whereas a missing values or files object
            // throws and empties the entry.
            type = meta.optString("type");
            updateTime = meta.optLong("updateTime");
            JSONObject strings = meta.getJSONObject("values");
            for (Iterator<String> keys = strings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, strings.isNull(key) ? null : strings.getString(key));
            }
            JSONObject items = meta.getJSONObject("files");
            for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject info = items.getJSONObject(key);
                File content = null;
                // A file recorded without an entry, because it was missing when written, comes
                // back with a null File.
                ZipEntry entry = info.has("entry") ? zip.getEntry(info.getString("entry")) : null;
                if (entry != null) {
                    dir.mkdirs();
                    content = new File(dir, entry.getName());
                    // Rejects an entry name that would resolve outside dir, such as one containing
                    // "../". The separator suffix also keeps a sibling folder such as
                    // save.fd_files2 from passing the prefix test.
                    if (!content.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Bad entry " + entry.getName());
                    }
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(content)) {
                        copy(in, out);
                    }
                }
                files.put(key, new FileItem(info.getString("name"), content));
            }
        } catch (Exception e) {
            // Any failure, even midway through the files, empties both maps again. type and
            // updateTime keep their last values, and files already extracted stay on disk.
            values.clear();
            files.clear();
            Log.e(TAG, "Can't read " + file, e);
        }
        return this;
    }

    /**
     * A missing meta.json becomes an IOException, which load's catch turns into an empty entry.
     */
    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        if (entry == null) {
            throw new IOException("No " + META);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zip.getInputStream(entry)) {
            copy(in, out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until end of stream and closes neither stream, so the zip stays
        // open for further entries.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** An embedded file: the name it is kept under, and its content (null when it was missing). */
    public static class FileItem {
        private final String name;
        private final File file;

        FileItem(String name, File file) {
            this.name = name;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }
    }
}
