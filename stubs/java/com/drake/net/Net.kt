// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net

import com.drake.net.convert.NetConverter
import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.interfaces.NetErrorHandler
import com.drake.net.request.BaseRequest
import com.drake.net.request.Method
import com.drake.net.request.UrlRequest
import com.drake.net.request.converter
import com.drake.net.request.setKType
import android.util.Log
import java.io.IOException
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
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

object NetConfig {
    /** Base URL that relative request paths are appended to. */
    var host: String = ""
    var okHttpClient: OkHttpClient = OkHttpClient()
    var converter: NetConverter = NetConverter.DEFAULT

    /** Receives the uncaught exceptions of the Net scopes. */
    var errorHandler: NetErrorHandler = object : NetErrorHandler {
        override fun onError(e: Throwable) {
            Log.e("NET_LOG", "Uncaught exception in a Net scope", e)
        }
    }

    /** Called with every request before it is sent. */
    var requestInterceptor: RequestInterceptor? = null

    /** Inside [config], setConverter and setErrorHandler (com.drake.net.okhttp) fill in this object. */
    fun initialize(host: String = "", config: OkHttpClient.Builder.() -> Unit = {}) {
        this.host = host
        okHttpClient = OkHttpClient.Builder().apply(config).build()
    }
}

/**
 * GET on Dispatchers.IO; await() gives the response converted to [T]. The request is cancelled with
 * this scope, but its failure only fails the Deferred: network errors as NetException (cause: OkHttp's).
 */
inline fun <reified T> CoroutineScope.Get(
    path: String,
    tag: Any? = null,
    noinline block: (UrlRequest.() -> Unit)? = null
): Deferred<T> = getAsync(typeOf<T>(), path, tag, block)

@PublishedApi
internal fun <T> CoroutineScope.getAsync(type: KType, path: String, tag: Any?, block: (UrlRequest.() -> Unit)?): Deferred<T> {
    val group = coroutineContext[CoroutineExceptionHandler]
    val supervisor = SupervisorJob(coroutineContext[Job])
    val deferred = async(Dispatchers.IO + supervisor) {
        val request = UrlRequest().apply {
            setPath(path)
            method = Method.GET
            setGroup(group)
            tag(tag)
            block?.invoke(this)
        }
        NetConfig.requestInterceptor?.interceptor(request)
        request.okHttpRequest.setKType(type)
        request.execute<T>(type)
    }
    supervisor.complete()
    return deferred
}

/** Runs the blocking OkHttp call; the watcher cancels it when the coroutine is cancelled. */
@OptIn(ExperimentalStdlibApi::class)
private suspend fun <T> BaseRequest.execute(type: KType): T = coroutineScope {
    val call = okHttpClient.newCall(buildRequest())
    val scopeJob = coroutineContext.job
    val watcher = launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            awaitCancellation()
        } finally {
            if (scopeJob.isCancelled) call.cancel()
        }
    }
    try {
        val response = call.execute()
        val result = response.request.converter().onConvert<T>(type.javaType, response)
        if (result == null && !type.isMarkedNullable) throw ConvertException(response, "The converter returned null for $type")
        @Suppress("UNCHECKED_CAST")
        result as T
    } catch (e: IOException) {
        ensureActive() // a cancelled call reports the cancellation
        throw e as? NetException ?: NetException(call.request(), e.message, e)
    } finally {
        watcher.cancel()
    }
}
