/*
 * Routes exceptions to ParsingErrors. A plain exception goes to logDivError; one with a message
 * goes through reportWithHandler, which calls back handleException without the message.
 */
package app.parsing;

import androidx.annotation.NonNull;

public final class LoggingErrorHandler implements ErrorHandler {

    @Override
    public final void handleException(Exception e) {
        ParsingErrors.logDivError(e);
    }

    @Override
    public void handleExceptionWithMessage(@NonNull Exception e, @NonNull String message) {
        ParsingErrors.reportWithHandler(this, e, message);
    }
}
