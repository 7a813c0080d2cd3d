package com.google.firebase.storage;

/** A transfer's progress callback (see UploadTask). */
public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
