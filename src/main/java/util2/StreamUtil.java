/*
 * Lets callers close in a finally block without a nested try. Only IOException is caught and
 * printed, so unchecked exceptions from close still propagate.
 */
package util2;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
