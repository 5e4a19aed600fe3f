/*
 * Registers a user by posting a URL-encoded form to the reg endpoint under the cached base URL. It
 * publishes the OkHttp response, or null on any exception, through viewModel.registerResponse.
 * Unlike the login call, it encodes the body by hand and sends companyCode both as a form field
 * and as a header.
 */
package com.meldavan.container.ui

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.meldavan.container.bean.RegisterRequest
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class UserRegisterCall(
    private val requestBody: String,
    private val viewModel: ContainerViewModel,
    private val cookie: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val bean = GsonUtils.fromJson(requestBody, RegisterRequest::class.java)
            val baseUrl = viewModel.cacheDiskUtils.getString("baseUrl")
            val url = "$baseUrl/app-api/v/user/reg"
            val json = JSONObject(requestBody)
            // Each value is trimmed, then both key and value are percent-encoded in UTF-8; for
            // example, {"name":" a b "} becomes name=a+b.
            val formBody = json.keys().asSequence().map { key ->
                val value = json.getString(key).trim()
                "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            }.joinToString("&")
            val mediaType = "application/x-www-form-urlencoded;charset=UTF-8".toMediaType()
            val requestBody = formBody.toRequestBody(mediaType)
            val client = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).build()
            val requestRegister = Request.Builder()
                .url(url)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8")
                .addHeader("companycode", bean.companyCode)
                .addHeader("Cookie", cookie)
                .post(requestBody)
                .build()

            // Blocks the current thread, and the scope parameter plays no part in cancelling it.
            val response = client.newCall(requestRegister).execute()
            viewModel.registerResponse.postValue(response)
        } catch (e: Exception) {
            LogUtils.e("userRegister " + e.toString())
            viewModel.registerResponse.postValue(null)
        }
    }
}
