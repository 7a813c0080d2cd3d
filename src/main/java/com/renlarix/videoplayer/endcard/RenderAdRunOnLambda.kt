/*
 * Adapts an upstream flow of Either-wrapped strings into a function that, given a String
 * collector, collects that flow and schedules a task for each received value.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Forwards every value of the upstream flow to the collector on the given scheduler.
class RenderAdRunOnLambda(
    private val transformForConcurrency: Flow<Either<String>>,
    private val scheduler: Schedulers
) : (FlowCollector<in String>) -> Unit {

    /**
     * Each call starts its own collection of the upstream flow.
     */
    override fun invoke(collector: FlowCollector<in String>): Unit {
        transformForConcurrency.collect(
            object : FlowCollector<Either<String>> {

                override fun emit(value: Either<String>) {
                    // The Either goes to renderAdRunOnTask as is, not unwrapped here, together
                    // with the downstream collector.
                    runOnScheduler(scheduler, renderAdRunOnTask(collector, value))
                }

            })
    }
}
