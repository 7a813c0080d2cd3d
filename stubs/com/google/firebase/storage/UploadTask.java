package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * An upload to the local Firebase Storage replacement (see StorageReference.putFile). The copy is
 * done when the task is made, so progress is reported once, when it has succeeded. Listeners run
 * on the main thread.
 */
public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener::onProgress);
        return this;
    }

    /**
     * Empty, unlike the real snapshot with its bytes transferred, total and metadata.
     */
    public static class TaskSnapshot {
    }
}
