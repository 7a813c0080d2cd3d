/*
 * Coroutine dispatcher backed by one CoroutineScheduler, built in the constructor from the given
 * pool sizes, keep-alive and name. dispatch and dispatchYield submit blocks with a null task
 * context and differ only in their boolean argument. dispatchWithContext lets callers such as
 * BackgroundDispatcher pass their own context and tail flag. Closing the dispatcher closes the
 * scheduler, which is also returned as its Executor.
 */
package dispatch.core;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleWorkerKeepAlive;
    private final String schedulerName;
    private CoroutineScheduler scheduler;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAlive, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAlive = idleWorkerKeepAlive;
        this.schedulerName = schedulerName;
        // The four fields must be assigned before this call because createScheduler reads them.
        this.scheduler = createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAlive, this.schedulerName);
    }

    public final void dispatchWithContext(Runnable runnable, TaskContext taskContext, boolean tailDispatch) {
        this.scheduler.l(runnable, taskContext, tailDispatch);
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable block) {
        CoroutineScheduler.m(this.scheduler, block, null, false, 6, null);
    }

    @Override
    public void dispatchYield(CoroutineContext coroutineContext, Runnable block) {
        CoroutineScheduler.m(this.scheduler, block, null, true, 2, null);
    }

    @Override
    public void close() {
        this.scheduler.close();
    }

    @Override
    public Executor m() {
        return this.scheduler;
    }
}
