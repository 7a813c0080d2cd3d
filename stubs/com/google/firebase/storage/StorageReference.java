package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A path in a bucket of the local Firebase Storage replacement (see FirebaseStorage). Paths are
 * normalised as Firebase does: empty segments ("a//b", a leading or trailing '/') are dropped.
 * Each operation does its file work on the calling thread and answers with a finished task.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * An empty path string gives back this same path here, where the real child throws
     * IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        StringBuilder normal = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                normal.append(normal.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, normal.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> delete() {
        File file = storage.fileOf(path);
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, path));
        }
        if (!file.delete()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, path));
        }
        return Tasks.forResult(null);
    }

    /** The files (items) and folders (prefixes) right under this path. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        // listFiles has no set order, while the real listing comes back sorted by name.
        File[] files = storage.fileOf(path).listFiles();
        if (files != null) {
            for (File file : files) {
                (file.isDirectory() ? prefixes : items).add(child(file.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    public FileDownloadTask getFile(Uri destination) {
        File file = storage.fileOf(path);
        if (!file.isFile()) {
            return new FileDownloadTask(Tasks.forException(
                    new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, path)));
        }
        try {
            copy(file, new File(destination.getPath()));
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e)));
        }
    }

    public UploadTask putFile(Uri source) {
        try {
            copy(new File(source.getPath()), storage.fileOf(path));
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e)));
        }
    }

    /** Copies through a temporary file, so the target is never left half written. */
    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can't create " + parent);
        }
        File part = new File(to.getPath() + ".part");
        Files.copy(from.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(part.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
