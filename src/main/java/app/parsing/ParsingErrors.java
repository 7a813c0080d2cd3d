/*
 * Static helpers that report exceptions: one logs through DebugLog and one fails through Assert,
 * each only when that facility is enabled.
 */
package app.parsing;

import androidx.annotation.NonNull;

import com.yandex.div.internal.Assert;

import logging.DebugLog;

@SuppressWarnings("WeakerAccess")
public final class ParsingErrors {

    static {
        ErrorHandler defaultHandler = ErrorHandler.defaultHandler;
    }

    /**
     * Hands only the exception to the given handler's handleException; the message is not passed
     * on.
     */
    public static void reportWithHandler(@NonNull ErrorHandler errorHandler,
                                         @NonNull Exception e,
                                         @NonNull String message) {
        errorHandler.handleException(e);
    }

    public static void logParsingError(final Exception e) {
        if (DebugLog.isEnabled()) {
            DebugLog.error("ParsingErrorLogger", "An error occurred during parsing process", e);
        }
    }

    /**
     * Assert.fail receives both the exception's message and the exception itself.
     */
    public static void logDivError(final Exception exception) {
        if (Assert.isEnabled()) {
            Assert.fail(exception.getMessage(), exception);
        }
    }

}
