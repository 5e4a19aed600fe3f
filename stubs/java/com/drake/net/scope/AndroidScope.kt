// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.scope

import com.drake.net.NetConfig
import com.drake.net.NetLog
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch as launchCoroutine

/**
 * Coroutine scope for UI code. Its coroutines run on [dispatcher]; exceptions they don't
 * catch go to NetConfig.errorHandler (cancellations are ignored) instead of crashing the app.
 * With a [lifecycleOwner] the scope cancels itself when [lifeEvent] happens (or at once if the
 * lifecycle is already destroyed); the owner's lifecycle must be touched on the main thread.
 * With a [parent] job the scope is also cancelled with that job.
 */
open class AndroidScope(
    lifecycleOwner: LifecycleOwner? = null,
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    parent: Job? = null
) : CoroutineScope {

    internal val scopeJob: CompletableJob = SupervisorJob(parent)

    private val exceptionHandler = CoroutineExceptionHandler { _, e -> handleError(e) }

    override val coroutineContext: CoroutineContext = dispatcher + scopeJob + exceptionHandler

    init {
        lifecycleOwner?.lifecycle?.let { lifecycle ->
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                cancel()
            } else {
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == lifeEvent || event == Lifecycle.Event.ON_DESTROY) {
                            source.lifecycle.removeObserver(this)
                            cancel()
                        }
                    }
                })
            }
        }
    }

    /** Starts [block] in this scope. */
    open fun launch(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        launchCoroutine(block = block)
        return this
    }

    /** Cancels every coroutine of this scope. */
    fun cancel(cause: CancellationException? = null) {
        scopeJob.cancel(cause)
    }

    /** Lets the scope complete (and leave its parent) once its running coroutines are done. */
    internal fun finishWhenIdle(): AndroidScope {
        scopeJob.complete()
        return this
    }

    /** Called with each uncaught exception of the scope's coroutines. */
    protected open fun handleError(e: Throwable) {
        if (e is CancellationException) return
        try {
            NetConfig.errorHandler.onError(e)
        } catch (t: Throwable) {
            NetLog.e("NetConfig.errorHandler failed on $e", t)
        }
    }
}
