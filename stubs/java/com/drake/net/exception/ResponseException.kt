// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.exception

import okhttp3.Response

/** The server answered, but not with a success (e.g. a non-2xx status); [tag] carries extra data such as the body. */
open class ResponseException(
    val response: Response,
    message: String? = null,
    cause: Throwable? = null,
    val tag: Any? = null
) : NetException(response.request, message ?: "HTTP ${response.code} ${response.message}".trim(), cause)
