// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net

import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.drake.net.request.BaseRequest
import com.drake.net.request.Method
import com.drake.net.request.UrlRequest
import com.drake.net.request.converter
import com.drake.net.request.setKType
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Sends a GET request on [Dispatchers.IO] and converts the response to [T] with the
 * request's converter (NetConfig.converter unless the request sets its own).
 *
 * [path] is an absolute http(s) URL or a path appended to NetConfig.host. The request is a
 * child of this scope (cancelling the scope cancels the HTTP call), but its failure does not
 * cancel the scope: it is thrown by await(). Network failures are thrown as [NetException]
 * whose cause is OkHttp's IOException; converter failures as ConvertException.
 */
inline fun <reified T> CoroutineScope.Get(
    path: String,
    tag: Any? = null,
    noinline block: (UrlRequest.() -> Unit)? = null
): Deferred<T> = netRequestAsync(typeOf<T>(), path, tag, Method.GET, block)

@PublishedApi
internal fun <T> CoroutineScope.netRequestAsync(
    type: KType,
    path: String,
    tag: Any?,
    method: Method,
    block: (UrlRequest.() -> Unit)?
): Deferred<T> {
    val group = coroutineContext[CoroutineExceptionHandler]
    // A supervisor between this scope and the request: cancelling the scope cancels the
    // request, while a failed request only fails its Deferred.
    val supervisor = SupervisorJob(coroutineContext[Job])
    val deferred = async(Dispatchers.IO + supervisor) {
        val request = UrlRequest().apply {
            setPath(path)
            this.method = method
            setGroup(group)
            tag(tag)
            block?.invoke(this)
        }
        NetConfig.requestInterceptor?.interceptor(request)
        request.okHttpRequest.setKType(type)
        request.execute<T>(type)
    }
    supervisor.complete() // let it finish once the request is done
    return deferred
}

/**
 * Builds and executes the request, then converts the response. Blocking OkHttp I/O runs in
 * this coroutine; a watcher child cancels the OkHttp call when the coroutine is cancelled.
 */
@OptIn(ExperimentalStdlibApi::class)
@PublishedApi
internal suspend fun <T> BaseRequest.execute(type: KType): T = coroutineScope {
    val call = okHttpClient.newCall(buildRequest())
    val finished = AtomicBoolean(false)
    val watcher = launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            awaitCancellation()
        } finally {
            if (!finished.get()) call.cancel()
        }
    }
    try {
        val response = try {
            call.execute()
        } catch (e: IOException) {
            ensureActive() // cancelled: report the cancellation, not the aborted call
            throw NetException(call.request(), "Request failed: ${e.message ?: e.javaClass.simpleName}", e)
        }
        try {
            val result = response.request.converter().onConvert<T>(type.javaType, response)
            if (result == null && !type.isMarkedNullable) {
                throw ConvertException(response, "The converter returned null for $type")
            }
            @Suppress("UNCHECKED_CAST")
            result as T
        } catch (e: Throwable) {
            response.closeQuietly()
            when (e) {
                is CancellationException, is NetException -> throw e
                is IOException -> {
                    ensureActive()
                    throw NetException(response.request, "Reading the response failed: ${e.message ?: e.javaClass.simpleName}", e)
                }
                else -> throw ConvertException(response, "An unexpected error occurred in the converter", e)
            }
        }
    } finally {
        finished.set(true)
        watcher.cancel()
    }
}

private fun okhttp3.Response.closeQuietly() {
    try {
        close()
    } catch (_: Throwable) {
    }
}
