/*
 * Logs each network error and shows its message in a short toast, reading the message and code for
 * response errors from a JSON body in the exception's tag.
 */
package com.meldavan.container.convert

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.exception.ResponseException
import com.drake.net.interfaces.NetErrorHandler
import org.json.JSONException
import org.json.JSONObject

class ErrorHandler: NetErrorHandler {
    override fun onError(e: Throwable) {
       if (e is ResponseException){
           // A tag that is not a JSON object yields an empty object, so both lookups below fall
           // back to the exception's message and HTTP status code.
           val body = try { JSONObject(e.tag.toString()) } catch (x: JSONException) { JSONObject() }
           val message = body.optString("message", e.message)
           LogUtils.e("${body.optInt("code", e.response.code)} $message")
           ToastUtils.showShort(message)
       } else {
           LogUtils.e(e)
           // Uses the exception's string form when it has no message.
           ToastUtils.showShort(e.message ?: e.toString())
       }
    }
}
