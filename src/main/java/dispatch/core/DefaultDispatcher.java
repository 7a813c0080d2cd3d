/*
 * Process-wide default coroutine dispatcher: a single scheduler-backed instance sized from
 * DispatcherDefaults. BackgroundDispatcher also routes its blocking work into it, and close always
 * throws.
 */
package dispatch.core;

import coroutines.internal.ParallelismCheck;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(DispatcherDefaults.CORE_POOL_SIZE, DispatcherDefaults.MAX_POOL_SIZE, DispatcherDefaults.IDLE_WORKER_KEEP_ALIVE, DispatcherDefaults.SCHEDULER_NAME);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int i) {
        ParallelismCheck.check(i);
        // Only limits below the core pool size get a restricted view; any larger limit returns
        // this dispatcher itself.
        return i < DispatcherDefaults.CORE_POOL_SIZE ? super.limitedParallelism(i) : this;
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
