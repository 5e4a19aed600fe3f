// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.exception

import java.io.IOException
import okhttp3.Request

/** Failure of a Net request; [cause] is the underlying exception (e.g. OkHttp's IOException). */
open class NetException(
    val request: Request,
    message: String? = null,
    cause: Throwable? = null
) : IOException(message, cause) {

    override fun getLocalizedMessage(): String =
        "${message ?: javaClass.simpleName} (${request.method} ${request.url})"
}
