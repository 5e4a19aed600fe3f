package com.meldavan.container

import com.drake.net.exception.ResponseException
import com.google.gson.reflect.TypeToken
import com.meldavan.container.bean.BaseResponse
import com.meldavan.container.convert.GsonConverter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConverterTest : AppTest() {
    /**
     * Blocking call; each use opens a new client.
     */
    private fun get(path: String) = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1$path").build()).execute()

    @Test
    fun `GsonConverter parses what the default converter refuses and fails a non-200 with its body`() {
        val type = object : TypeToken<BaseResponse<Any?>>() {}.type
        assertEquals(200, GsonConverter().onConvert<BaseResponse<Any?>>(type, get("/app-api/api/v2/healthcheck"))!!.statusCode)
        assertTrue(GsonConverter().onConvert<String>(String::class.java, get("/app-api/api/v2/healthcheck"))!!.contains("\"ok\""))
        val failure = runCatching { GsonConverter().onConvert<BaseResponse<Any?>>(type, get("/missing")) }.exceptionOrNull()
        assertTrue((failure as ResponseException).tag.toString().contains("404"))
    }
}
