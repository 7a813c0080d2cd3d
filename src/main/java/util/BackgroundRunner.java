/*
 * Both methods hand the task to one single-thread executor, so tasks never overlap and one slow
 * task delays all the later ones.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks on one shared background thread, in the order they are given. */
public class BackgroundRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void run(Runnable task) {
        execute(task);
    }
}
