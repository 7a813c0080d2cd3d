/*
 * Turns a throwable and an optional error event into a flat key-value array for error reporting.
 * The exception's simple name and message always come first. The printed stack trace follows when
 * it is not empty, then the event's b() value when an event is given, so the array has four to
 * eight elements.
 */
package errors;

import android.text.TextUtils;
import android.util.Pair;

import com.digitalturbine.ignite.authenticator.events.c_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public abstract class ErrorParams {

    /**
     * The throwable must not be null, because its class, message and stack trace are all read.
     */
    public static Object[] buildErrorParams(Throwable throwable, c_2 errorEvent) {
        ArrayList<Pair<String, Object>> params = new ArrayList<>(3);
        params.add(new Pair<>("exception_name", throwable.getClass().getSimpleName()));
        params.add(new Pair<>("description", throwable.getMessage()));

        StringWriter stackTraceBuffer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTraceBuffer));
        String stackTrace = stackTraceBuffer.getBuffer().toString();
        if(!TextUtils.isEmpty(stackTrace)) {
            params.add(new Pair<>("stack_trace", stackTrace));
        }

        if(errorEvent != null) {
            params.add(new Pair<>("error_code", errorEvent.b()));
        }

        // Even indexes hold keys and odd indexes hold their values, so three pairs fill indexes 0
        // to 5.
        Object[] parms = new Object[params.size() * 2];
        for (int i = 0, pi = 0, vi = 1; i < params.size(); i++, pi += 2, vi += 2) {
            Pair<String, Object> p = params.get(i);
            parms[pi] = p.first;
            parms[vi] = p.second;
        }

        return parms;
    }
}
