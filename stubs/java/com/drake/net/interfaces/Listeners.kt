// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.interfaces

import com.drake.net.component.Progress

/** Receives the exceptions that escape the Net scopes (NetConfig.errorHandler). */
interface NetErrorHandler {
    fun onError(e: Throwable)
}

/** Download progress, called on the downloading thread for each new percentage. */
abstract class ProgressListener {
    abstract fun onProgress(p: Progress)
}
