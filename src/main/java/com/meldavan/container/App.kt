/*
 * Configures the app-wide HTTP client once at process start, then turns logging off. The base host
 * comes from a disk-cached value, or from the built-in default when none is cached.
 */
package com.meldavan.container

import android.app.Application
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.LogUtils
import com.drake.net.NetConfig
import com.drake.net.interceptor.LogRecordInterceptor
import com.drake.net.okhttp.setConverter
import com.drake.net.okhttp.setErrorHandler
import com.meldavan.container.convert.ErrorHandler
import com.meldavan.container.convert.GsonConverter
import java.net.URL
import java.util.concurrent.TimeUnit

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Only a missing entry (null) falls back to API.HOST_UPDATE; any cached string goes
        // straight to URL().
        var baseUrl = CacheDiskUtils.getInstance("cache").getString("update_api")
        if (baseUrl == null) {
            baseUrl = API.HOST_UPDATE
        }
        // 全局配置OkHttp
        NetConfig.initialize(URL(baseUrl).let { it.protocol + "://" + it.host + "/" }) {
            setConverter(GsonConverter())
            setErrorHandler(ErrorHandler())
            addInterceptor(LogRecordInterceptor(true))
            retryOnConnectionFailure(true)
            connectTimeout(20, TimeUnit.SECONDS)
        }
        // 关闭日志输出
        LogUtils.getConfig().setLogSwitch(false)
    }
}
