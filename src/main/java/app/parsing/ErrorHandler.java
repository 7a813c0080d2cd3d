/*
 * Contract for receiving exceptions, with or without a message, plus two shared handlers: a
 * SilentErrorHandler default and a LoggingErrorHandler.
 */
package app.parsing;

import androidx.annotation.NonNull;

public interface ErrorHandler {

    ErrorHandler defaultHandler = new SilentErrorHandler();

    ErrorHandler loggingHandler = new LoggingErrorHandler(); // log errors

    void handleException(@NonNull Exception e);

    void handleExceptionWithMessage(@NonNull Exception e, @NonNull String message);
}
