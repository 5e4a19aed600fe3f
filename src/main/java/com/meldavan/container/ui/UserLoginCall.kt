/*
 * Posts a login form to the base URL stored in the view model's disk cache and publishes the raw
 * OkHttp response through viewModel.loginResponse. The JSON request body is read twice: once into
 * LoginRequest to get the company code header, and once as a JSONObject whose keys become form
 * fields. Any exception along the way is logged and turns into a posted null, so observers must
 * treat null as failure.
 */
package com.meldavan.container.ui

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.meldavan.container.bean.LoginRequest
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal class UserLoginCall(
    private val requestBody: String,
    private val viewModel: ContainerViewModel,
    private val cookie: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val bean = GsonUtils.fromJson(requestBody, LoginRequest::class.java)
            val baseUrl = viewModel.cacheDiskUtils.getString("baseUrl")
            val url = "$baseUrl/app-api/v/user/login"
            val json = JSONObject(requestBody)
            val formBuilder = FormBody.Builder()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // companyCode is sent as a header instead of a form field
                if (key != "companyCode") {
                    val value = json.getString(key)
                    formBuilder.add(key, value)
                }
            }
            val requestBody = formBuilder.build()
            // A new client with UserAgentInterceptor is built on every call rather than reusing
            // one.
            val client = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).build()
            val loginRequest = Request.Builder()
                .url(url)
                .addHeader("companycode", bean.companyCode)
                .addHeader("Cookie", cookie)
                .post(requestBody)
                .build()

            val response = client.newCall(loginRequest).execute()
            // postValue can be called from a background thread, and observers receive the value on
            // the main thread.
            viewModel.loginResponse.postValue(response)
        } catch (e: Exception) {
            LogUtils.e("userLogin " + e.toString())
            viewModel.loginResponse.postValue(null)
        }
    }
}
