/*
 * Checks the health of the update URL with a blocking GET whose body is converted to BaseResponse
 * with a nullable CheckUpdateBean, the same result type as the version check. Control runs through
 * a cancellation check, request setup, the global interceptor, synchronous execution and then
 * conversion. If the scope has a CoroutineExceptionHandler, it is set as the request group; if
 * not, null is passed.
 */
package com.meldavan.container.ui

import com.drake.net.NetConfig
import com.drake.net.exception.ConvertException
import com.drake.net.exception.NetException
import com.drake.net.request.Method
import com.drake.net.request.converter
import com.drake.net.request.setKType
import com.drake.net.request.UrlRequest
import com.meldavan.container.bean.BaseResponse
import com.meldavan.container.bean.CheckUpdateBean
import java.util.concurrent.CancellationException
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

// Synchronous GET for the update url health check, converted to BaseResponse<CheckUpdateBean?>
class PingHealthCheckUpdateUrlGet(
    private val path: String,
    private val tag: Any?,
    private val block: (UrlRequest.() -> Unit)?
) : suspend (CoroutineScope) -> BaseResponse<CheckUpdateBean?> {

    @OptIn(ExperimentalStdlibApi::class)
    override suspend fun invoke(scope: CoroutineScope): BaseResponse<CheckUpdateBean?> {
        scope.coroutineContext.ensureActive()
        // The request is built inside apply, so every setter acts on the new UrlRequest before it
        // is used anywhere else.
        val request = UrlRequest().apply {
            setPath(path)
            method = Method.GET
            setGroup(scope.coroutineContext[CoroutineExceptionHandler])
            tag(tag)
            block?.invoke(this)
        }
        NetConfig.requestInterceptor?.interceptor(request)
        request.okHttpRequest.setKType(typeOf<BaseResponse<CheckUpdateBean?>>())
        // Only the conversion below is guarded, so an exception from execute() reaches the caller
        // directly.
        val response = request.okHttpClient.newCall(request.buildRequest()).execute()
        try {
            return response.request.converter()
                .onConvert<BaseResponse<CheckUpdateBean?>>(typeOf<BaseResponse<CheckUpdateBean?>>().javaType, response)
                    as BaseResponse<CheckUpdateBean?>
        } catch (e: CancellationException) {
            throw e
        } catch (e: NetException) {
            throw e
        } catch (e: Throwable) {
            // Any other converter error, such as a ClassCastException from the cast above, is
            // rethrown as ConvertException carrying the response.
            throw ConvertException(response, "An unexpected error occurred in the converter", e)
        }
    }
}
