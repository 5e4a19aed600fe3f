/*
 * Applies the shared WebView setup: JavaScript, DOM storage and file access on, the bridge exposed
 * to pages as android, and the common client installed.
 */
package com.meldavan.container.ui.web

import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * WebView 的通用设置：JS、DOM 存储、本地文件访问，注册 JS 接口 android
 */
fun initWebView(activity: AppCompatActivity, webView: WebView): WebView {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        allowFileAccess = true
        // StartTest asserts this stays false after launch.
        allowUniversalAccessFromFileURLs = false
    }
    webView.addJavascriptInterface(CommonJavaScriptInterface(webView, activity), "android")
    webView.webViewClient = CommonWebViewClient(activity)
    return webView
}
