/*
 * Fetches an image captcha with a blocking OkHttp call. It stores the first two Set-Cookie values
 * in the activity and writes them to the WebView's document.cookie. It then sends the image as a
 * JPEG data URL in a show-image-captcha event to the page's transferData function. Only
 * IOException is caught, and it is only printed.
 */
package com.meldavan.container.ui

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Base64

class ShowImageCaptchaHandler(private val urlVCode: String, private val activity: ContainerActivity) {

    fun handle(){
        try {
            val clientVCode = OkHttpClient()
            val request = Request.Builder().url(urlVCode).build()
            val response = clientVCode.newCall(request).execute()
            val cookies = response.headers.toMultimap()["Set-Cookie"]
            val firstCookie = cookies?.getOrNull(0)
            val secondCookie = cookies?.getOrNull(1)
            // Cookies "a" and "b" join to "a; b". A missing second cookie gives just "a", and none
            // gives an empty string.
            activity.cookieReg = listOfNotNull(firstCookie, secondCookie).joinToString("; ") { it.trim() }
            LogUtils.d("cookieReg set")
            // toJson turns the value into a quoted JavaScript string literal, escaping any quotes
            // inside it.
            val cookieJS = "document.cookie = ${GsonUtils.toJson(activity.cookieReg)}"
            activity.runOnUiThread {
                activity.webView.evaluateJavascript(cookieJS) {
                    LogUtils.d("evaluateJavascript cookieReg>>> done")
                }
            }
            val bodyBytes: ByteArray? = response.body?.bytes()
            val base64Image =
                "data:image/jpeg;base64," + Base64.getEncoder()
                    .encodeToString(bodyBytes)
            LogUtils.d("base64Image $base64Image")
            // 准备传递给JavaScript的数据
            val responseData = mapOf(
                "event" to "show-image-captcha",
                "data" to mapOf("Captcha" to base64Image)
            )
            // 将数据转换为JSON字符串
            val jsonResponse = GsonUtils.toJson(responseData)
            // 调用JavaScript的transferData函数
            val jsCode = "transferData(${GsonUtils.toJson(jsonResponse)});"
            LogUtils.d("jsCode $jsCode")
            activity.runOnUiThread {
                activity.webView.evaluateJavascript(jsCode) { result ->
                    LogUtils.d("evaluateJavascript>>> $result")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
