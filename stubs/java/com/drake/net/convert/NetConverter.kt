// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.convert

import com.drake.net.exception.ConvertException
import com.drake.net.exception.ResponseException
import java.io.File
import java.lang.reflect.Type
import okhttp3.Response

/** Turns a response into the type a request asked for. */
interface NetConverter {

    /**
     * Converts [response] to [succeed]. Throw ConvertException for types not handled (callers
     * may fall back to another converter), ResponseException for unsuccessful responses.
     */
    fun <R> onConvert(succeed: Type, response: Response): R?

    companion object {
        /**
         * Handles String (body text), ByteArray (body bytes), okhttp3.Response (the response
         * itself, body unread) and File (the body downloaded to the request's download folder).
         * Non-2xx responses for String/ByteArray/File throw ResponseException (tag = body text);
         * any other type throws ConvertException.
         */
        @JvmField
        val DEFAULT: NetConverter = object : NetConverter {
            override fun <R> onConvert(succeed: Type, response: Response): R? {
                val result: Any? = when (succeed) {
                    Response::class.java -> response
                    String::class.java -> {
                        checkSuccess(response)
                        response.body?.string()
                    }
                    ByteArray::class.java -> {
                        checkSuccess(response)
                        response.body?.bytes()
                    }
                    File::class.java -> {
                        checkSuccess(response)
                        FileDownloader.download(response)
                    }
                    else -> throw ConvertException(response, "The default converter does not handle $succeed")
                }
                @Suppress("UNCHECKED_CAST")
                return result as R?
            }

            private fun checkSuccess(response: Response) {
                if (!response.isSuccessful) {
                    val body = try {
                        response.body?.string()
                    } catch (e: Exception) {
                        null
                    }
                    throw ResponseException(response, tag = body)
                }
            }
        }
    }
}
