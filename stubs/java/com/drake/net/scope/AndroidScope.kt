// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.drake.net.NetConfig
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Scope whose uncaught exceptions go to NetConfig.errorHandler. With a [lifecycleOwner] it is cancelled
 * at [lifeEvent] (or on destroy); with a [parent] job, together with that job.
 */
open class AndroidScope(
    lifecycleOwner: LifecycleOwner? = null,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    parent: Job? = null
) : CoroutineScope {
    private val job = SupervisorJob(parent)

    /**
     * Every uncaught error goes to NetConfig.errorHandler; Net's scopes also take catch and
     * finally blocks, which this stub lacks.
     */
    override val coroutineContext: CoroutineContext = dispatcher + job +
        CoroutineExceptionHandler { _, e -> if (e !is CancellationException) NetConfig.errorHandler.onError(e) }

    init {
        val lifecycle = lifecycleOwner?.lifecycle
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            cancel()
        } else {
            lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == lifeEvent || event == Lifecycle.Event.ON_DESTROY) cancel()
            })
        }
    }

    /** Runs [block] in this scope, which completes once it is done. */
    internal fun start(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        launch(block = block)
        job.complete()
        return this
    }

    fun cancel(cause: CancellationException? = null) {
        job.cancel(cause)
    }
}
