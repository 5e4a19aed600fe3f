/*
 * Turns a login response into a user-login-result event for the page's transferData function and
 * posts the call to the WebView on the UI thread. The body is read once as a string. For a
 * non-success response with a body, the RegisterFailed message is parsed. In every case the body
 * is also parsed as a generic map and forwarded as response. Exceptions are logged and no event is
 * sent.
 */
package com.meldavan.container.ui

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.meldavan.container.bean.RegisterFailed
import okhttp3.Response

class UserLoginResultHandler(private val response: Response?, private val activity: ContainerActivity) {

    fun handle(){
        run {
            try {
                val responseBody = response?.body?.string() ?: ""
                var message = ""
                if (response?.isSuccessful != true && responseBody.isNotEmpty()) {
                    LogUtils.d("userLoginResult $response")
                    message = runCatching {
                        GsonUtils.fromJson(
                            responseBody,
                            RegisterFailed::class.java
                        ).message
                    }.getOrDefault("")
                }
                // An empty body parses to null, and invalid JSON is caught, so in either case
                // response carries null.
                val json = runCatching { GsonUtils.fromJson(responseBody, MutableMap::class.java) }.getOrNull()
                val responseData = mapOf(
                    "event" to "user-login-result",
                    "data" to mapOf(
                        "status" to (if (response?.code == 200) "success" else "failed"),
                        "message" to message,
                        "response" to json
                    )
                )
                // 将数据转换为JSON字符串
                val jsonResponse = GsonUtils.toJson(responseData)
                // 调用JavaScript的transferData函数
                val jsCode = "transferData(${GsonUtils.toJson(jsonResponse)});"
                LogUtils.d("jsCode $jsCode")
                activity.runOnUiThread {
                    activity.webView.evaluateJavascript(jsCode) { result ->
                        LogUtils.d("loginAccount>>> $result")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(e.message.toString())
            }
        }
    }
}
