/*
 * Coroutine dispatcher for blocking work that creates no threads of its own. It hands every block
 * to the shared DefaultDispatcher scheduler, tagged with the blocking task context, so blocking
 * and default work run in one pool.
 */
package dispatch.core;

import coroutines.internal.ParallelismCheck;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

final class BackgroundDispatcher extends CoroutineDispatcher {
    public static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();

    private BackgroundDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext coroutineContext, Runnable block) {
        DefaultDispatcher.INSTANCE.dispatchWithContext(block, DispatcherDefaults.BLOCKING_CONTEXT, false);
    }

    @Override
    public void dispatchYield(CoroutineContext coroutineContext, Runnable block) {
        // Takes the same route as dispatch, but sets the tail-dispatch flag to true for yields.
        DefaultDispatcher.INSTANCE.dispatchWithContext(block, DispatcherDefaults.BLOCKING_CONTEXT, true);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int i) {
        ParallelismCheck.check(i);
        // A limit at or above the scheduler's maximum pool size is served by this dispatcher
        // itself; smaller limits go to the base implementation.
        return i >= DispatcherDefaults.MAX_POOL_SIZE ? this : super.limitedParallelism(i);
    }
}
