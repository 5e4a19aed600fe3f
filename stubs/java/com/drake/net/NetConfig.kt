// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net

import android.content.Context
import com.drake.net.convert.NetConverter
import com.drake.net.interceptor.RequestInterceptor
import com.drake.net.interfaces.NetErrorHandler
import okhttp3.OkHttpClient

/** Global configuration shared by every request and scope. */
object NetConfig {

    /** Application context given to [initialize], if any (used for the default download folder). */
    @Volatile
    var app: Context? = null

    /** Base URL that relative request paths are appended to. */
    @Volatile
    var host: String = ""

    @Volatile
    private var client: OkHttpClient? = null

    /** Client used by every request; a plain client until [initialize] is called. */
    var okHttpClient: OkHttpClient
        get() = client ?: synchronized(this) { client ?: OkHttpClient().also { client = it } }
        set(value) {
            client = value
        }

    /** Converter used by requests that don't carry their own. */
    @Volatile
    var converter: NetConverter = NetConverter.DEFAULT

    /** Receives the uncaught exceptions of the Net scopes. */
    @Volatile
    var errorHandler: NetErrorHandler = NetErrorHandler.DEFAULT

    /** Called with every request built by the request functions, before it is sent. */
    @Volatile
    var requestInterceptor: RequestInterceptor? = null

    /**
     * Sets the [host] and builds [okHttpClient] from [config]. Inside [config] the
     * extensions of com.drake.net.okhttp (setConverter, setErrorHandler) fill in this object.
     */
    fun initialize(
        host: String = "",
        context: Context? = null,
        config: OkHttpClient.Builder.() -> Unit = {}
    ) {
        this.host = host
        if (context != null) app = context.applicationContext ?: context
        okHttpClient = OkHttpClient.Builder().apply(config).build()
    }
}
