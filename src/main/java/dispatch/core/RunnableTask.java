/*
 * Wraps a Runnable as a scheduler task that carries its submission time and task context.
 */
package dispatch.core;

import debug.DebugUtils;

public final class RunnableTask extends Task2 {

    public final Runnable block;

    public RunnableTask(Runnable block, long j, TaskContext taskContext) {
        super(j, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        try {
            this.block.run();
        } finally {
            // Sits in finally so the context's afterTask hook runs even when the block throws.
            this.taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugUtils.className(this.block) + '@' + DebugUtils.hexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
