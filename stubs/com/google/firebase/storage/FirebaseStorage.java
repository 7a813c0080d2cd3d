package com.google.firebase.storage;

import android.app.Application;

import java.io.File;
import java.net.URI;

/**
 * Replacement for Firebase Storage (its server can't be had here): a bucket is a local folder,
 * &lt;root&gt;/&lt;bucket name&gt;, where the root is the folder that the system property
 * "firebase.storage.dir" names, or else "firebase-storage" in the app's files folder. Uploads,
 * downloads, listings and deletes really copy, list and delete files there.
 */
public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** The bucket of a "gs://name" url. */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(URI.create(url).getHost());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The file of a path; the folder setting is read each time, so it may change at any point. */
    File fileOf(String path) {
        String root = System.getProperty(DIR_PROPERTY);
        File rootDir = root != null && !root.isEmpty() ? new File(root)
                : new File(currentApplication().getFilesDir(), "firebase-storage");
        File bucketDir = new File(rootDir, bucket);
        return path.isEmpty() ? bucketDir : new File(bucketDir, path);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep the storage folder in", e);
        }
    }
}
