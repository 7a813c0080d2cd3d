package com.google.firebase.storage;

/** An error of the local Firebase Storage replacement, with Firebase's error codes. */
public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String path) {
        // Every code but object-not-found gets one generic message here, whereas Firebase words a
        // message per code.
        super(errorCode == ERROR_OBJECT_NOT_FOUND ? "Object does not exist at location: " + path : "Storage error at " + path);
        this.errorCode = errorCode;
    }

    StorageException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
