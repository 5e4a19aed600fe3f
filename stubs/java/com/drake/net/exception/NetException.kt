// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.exception

import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/** Failure of a request; [cause] is the underlying exception (e.g. OkHttp's IOException). */
open class NetException(val request: Request, message: String? = null, cause: Throwable? = null) :
    IOException(message, cause)

/** The server answered with a failure (e.g. non-2xx); [tag] carries data such as the body. */
open class ResponseException(
    val response: Response,
    message: String? = null,
    cause: Throwable? = null,
    val tag: Any? = null
) : NetException(response.request, message ?: "HTTP ${response.code} ${response.message}", cause)

/** The response could not be converted to the requested type. */
open class ConvertException(val response: Response, message: String? = null, cause: Throwable? = null) :
    NetException(response.request, message, cause)
