/*
 * Sets the User-Agent header of each outgoing request to the JVM's http.agent property, or to
 * Android when that is unset, replacing any earlier value.
 */
package com.meldavan.container.ui

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给请求带上系统的 User-Agent
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("User-Agent", System.getProperty("http.agent") ?: "Android")
            .build()
        return chain.proceed(request)
    }
}
