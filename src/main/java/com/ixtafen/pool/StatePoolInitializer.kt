/*
 * Binds StatePool to the Application when androidx.startup runs this initializer, and returns the
 * StatePool object itself as the initializer's result.
 */
package com.ixtafen.pool

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.Initializer

/**
 * Started by androidx.startup's provider (manifest meta-data) after the process lifecycle: binds
 * the state pool to the Application.
 */
class StatePoolInitializer : Initializer<StatePool> {
    override fun create(context: Context): StatePool {
        StatePool.bind(context.applicationContext as Application)
        return StatePool
    }

    /**
     * Listing ProcessLifecycleInitializer makes androidx.startup run it first, so the process
     * lifecycle is set up before bind runs.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(ProcessLifecycleInitializer::class.java)
}
