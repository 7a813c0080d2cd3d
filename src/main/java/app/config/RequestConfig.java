/*
 * Holds a request name and executor behind plain getters, while the fallback and options getters
 * always return null.
 */
package app.config;

import java.util.concurrent.Executor;

public final class RequestConfig {
    private String name;
    private Executor executor;

    public final String getName() {
        return name;
    }

    public final SineEase getFallback() {
        return null;
    }

    public final Executor getExecutor() {
        return executor;
    }

    public final CircEase getOptions() {
        return null;
    }
}
