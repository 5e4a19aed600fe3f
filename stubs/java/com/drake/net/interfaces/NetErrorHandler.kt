// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.interfaces

import com.drake.net.NetLog

/** Receives the exceptions that escape the Net scopes (NetConfig.errorHandler). */
interface NetErrorHandler {

    fun onError(e: Throwable)

    companion object {
        /** Logs the exception. */
        @JvmField
        val DEFAULT: NetErrorHandler = object : NetErrorHandler {
            override fun onError(e: Throwable) {
                NetLog.e("Uncaught exception in a Net scope: $e", e)
            }
        }
    }
}
