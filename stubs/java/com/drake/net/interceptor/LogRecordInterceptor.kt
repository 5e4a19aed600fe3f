// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.interceptor

import com.drake.net.NetLog
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/** OkHttp interceptor that logs one line per request and per response (or failure) when [enabled]. */
open class LogRecordInterceptor(private val enabled: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)
        NetLog.d("--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            NetLog.d("<-- FAILED ${request.method} ${request.url}: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        val length = response.body?.contentLength() ?: -1L
        val size = if (length >= 0) "$length-byte" else "unknown-length"
        NetLog.d("<-- ${response.code} ${response.message} ${request.url} (${tookMs}ms, $size body)")
        return response
    }
}
