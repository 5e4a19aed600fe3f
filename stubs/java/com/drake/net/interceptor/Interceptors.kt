// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.interceptor

import android.util.Log
import com.drake.net.request.BaseRequest
import okhttp3.Interceptor
import okhttp3.Response

/** Sees (and may change) every request before it is sent; set as NetConfig.requestInterceptor. */
interface RequestInterceptor {
    fun interceptor(request: BaseRequest)
}

/** Logs each request and its response code when [enabled]. */
open class LogRecordInterceptor(private val enabled: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (enabled) Log.d("NET_LOG", "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        if (enabled) Log.d("NET_LOG", "<-- ${response.code} ${request.url}")
        return response
    }
}
