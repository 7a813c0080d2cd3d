package com.ironsource;

import com.ironsource.sdk.utils.IronSourceStorageUtils;

import kotlin.Result;

public final class FileHelper<T> {

    /**
     * Checks whether file exists
     */
    public static boolean fileExists(FileWriteRequest request) {
        return request.getFile().exists();
    }

    /**
     * Deletes any existing file and writes the request's content to it,
     * reporting a failed write to the request's callback
     */
    public static void recreateFile(FileWriteRequest request) {
        // Outside the try, so an exception here propagates and leaves any existing file untouched.
        request.getWriter().prepare(request);

        if (request.getFile().exists()) {
            IronSourceStorageUtils.deleteFile(request.getFile());
        }

        try {
            request.getWriter().write(request.getFile(), request.getContent().value(), 5, 5);
        } catch (Exception exc) { //write failed
            ErrorLogger.getInstance().log(exc);
            Result.Companion companion = Result.Companion;
            // Only failures reach the callback; the exception is logged and reported here instead
            // of thrown.
            request.getCallback().invoke(Result.a(Result.b(kotlin.ResultKt.createFailure(exc))));
        }
    }
}
