// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.interceptor

import com.drake.net.request.BaseRequest

/** Sees (and may change) every request before it is built and sent; set as NetConfig.requestInterceptor. */
interface RequestInterceptor {
    fun interceptor(request: BaseRequest)
}
