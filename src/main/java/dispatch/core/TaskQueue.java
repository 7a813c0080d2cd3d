/*
 * Task queue specialised to Task2, built by passing false to AbstractTaskQueue.
 */
package dispatch.core;

import coroutines.internal.AbstractTaskQueue;

public final class TaskQueue extends AbstractTaskQueue<Task2> {
    public TaskQueue() {
        super(false);
    }
}
