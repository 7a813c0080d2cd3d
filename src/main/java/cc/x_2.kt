/*
 * Coroutine whose completion is passed to the wrapped continuation f: R resumes f through its
 * intercepted form with the converted completion state, while X0 calls f.resumeWith directly.
 * callerFrame exposes f when it is itself a c_2.
 */
package cc

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.c_2

open class x_2<T>(
    context: CoroutineContext,
    f: fb.a_2<in T>
) : kotlinx.coroutines.a_2<T>(context, true, true), c_2 {

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val f: fb.a_2<T> = f as fb.a_2<T>

    public final override val callerFrame: c_2?
        get() = f as? c_2

    protected final override fun s0(): Boolean = true

    protected override fun R(result: Any?) {
        // Resume the intercepted continuation with the completion state
        j_2.c(kotlin.coroutines.intrinsics.a_2.c(f), xb.x_2.a(result, f), null, 2, null)
    }

    protected override fun X0(result: Any?) {
        val f = this.f
        f.resumeWith(xb.x_2.a(result, f))
    }
}
