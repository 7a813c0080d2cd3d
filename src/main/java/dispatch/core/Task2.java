/*
 * Base for scheduler tasks: a Runnable holding a submission time and task context, defaulting to
 * zero and the non-blocking context.
 */
package dispatch.core;

public abstract class Task2 implements Runnable {
    public long submissionTime;
    public TaskContext taskContext;

    public Task2(long j, TaskContext taskContext) {
        this.submissionTime = j;
        this.taskContext = taskContext;
    }

    public Task2() {
        this(0L, DispatcherDefaults.NON_BLOCKING_CONTEXT);
    }
}
