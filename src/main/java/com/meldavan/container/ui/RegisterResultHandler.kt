/*
 * Turns the OkHttp response of a registration request into a user-register-result event and passes
 * it to the page's transferData function in the activity's WebView. Tokens come from Set-Cookie
 * and the tokenChat header first, and RegisterSuccess body fields fill only the blanks. On
 * failure, the RegisterFailed message is extracted instead. Any exception is logged and no event
 * is sent.
 */
package com.meldavan.container.ui

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.meldavan.container.bean.RegisterFailed
import com.meldavan.container.bean.RegisterSuccess
import okhttp3.Response

class RegisterResultHandler(private val response: Response?, private val activity: ContainerActivity) {

    fun handle(){
        run {
            try {
                // 从响应中获取 token
                val cookies = response?.headers?.toMultimap()?.get("Set-Cookie")
                var token = if (cookies.isNullOrEmpty()) {
                    ""
                } else {
                    // With two or more cookies the second is read, so token=abc in cookies[1] wins
                    // over cookies[0]. A cookie without token= yields its text up to the first
                    // semicolon, because substringAfter returns the whole string when the
                    // delimiter is missing.
                    if (cookies.size > 1) {
                        cookies[1].substringAfter("token=").substringBefore(";")
                    } else {
                        cookies.first().substringAfter("token=").substringBefore(";")
                    }
                }
                var tokenChat = response?.header("tokenChat") ?: ""
                var message = ""
                if (response?.isSuccessful == true) {
                    val responseBody = response.body?.string()
                    responseBody?.let {
                        LogUtils.d("userRegisterResult success")
                        val data = GsonUtils.fromJson(it, RegisterSuccess::class.java)
                        if (tokenChat == "") {
                            tokenChat = data.tokenChat
                        }
                        if (token == "") {
                            token = data.token
                        }
                    }
                }
                // A response body can be read only once, and exactly one of these two branches
                // reads it.
                if (response?.isSuccessful != true) {
                    val responseBody = response?.body?.string()
                    responseBody?.let {
                        LogUtils.d("userRegisterResult $it")
                        message = runCatching {
                            GsonUtils.fromJson(
                                it,
                                RegisterFailed::class.java
                            ).message
                        }.getOrDefault("")
                    }
                }
                // The map is serialized twice: first to JSON text, then that text is encoded again
                // as a quoted, escaped JavaScript string literal, so transferData receives a
                // string rather than an object.
                val responseData = mapOf(
                    "event" to "user-register-result",
                    "data" to mapOf(
                        "status" to (if (response?.code == 200) "success" else "failed"),
                        "message" to message,
                        "token" to token,
                        "tokenChat" to tokenChat
                    )
                )
                // 将数据转换为JSON字符串
                val jsonResponse = GsonUtils.toJson(responseData)
                // 调用JavaScript的transferData函数
                val jsCode = "transferData(${GsonUtils.toJson(jsonResponse)});"
                LogUtils.d("jsCode user-register-result")
                activity.runOnUiThread {
                    activity.webView.evaluateJavascript(jsCode) { result ->
                        LogUtils.d("registerAccount>>> $result")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(e.message.toString())
            }
        }
    }
}
