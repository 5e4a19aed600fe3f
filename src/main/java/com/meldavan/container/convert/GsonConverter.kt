/*
 * Converts OkHttp responses for the Net library. The library's default converter runs first, and
 * Gson parses the body into the requested type only when that converter throws ConvertException.
 * In that fallback, a status other than 200 becomes a ResponseException that carries the body
 * text.
 */
package com.meldavan.container.convert

import com.blankj.utilcode.util.LogUtils
import com.drake.net.convert.NetConverter
import com.drake.net.exception.ConvertException
import com.drake.net.exception.ResponseException
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import okhttp3.Response
import java.lang.reflect.Type

class GsonConverter(
    var code: String = "code",
    var success: String = "200",
    var message: String = "message"
) : NetConverter {

    companion object {
        private val gson = GsonBuilder().serializeNulls().create()
    }

    override fun <R> onConvert(succeed: Type, response: Response): R? {
        try {
            return NetConverter.DEFAULT.onConvert(succeed, response)
        } catch (e: ConvertException) {
            if (response.code != 200) {
                throw ResponseException(response, tag = response.body?.string())
            }
            // Returns null instead of failing when the response has no body.
            val text = response.body?.string() ?: return null
            return parseBody(text, succeed)
        }
    }

    private fun <R> parseBody(text: String, type: Type?): R? {
        try {
            return gson.fromJson<R>(text, type)
        } catch (e: JsonSyntaxException) {
            LogUtils.e(e.printStackTrace())
            return null
        }
    }
}
