/*
 * Routes tel:, mailto: and sms: links to system apps through intents instead of loading them in
 * the WebView; all other URLs load normally.
 */
package com.meldavan.container.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

open class CommonWebViewClient(val activity: Activity?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        webView: WebView?,
        url: String?
    ): Boolean {
        // A null URL is consumed, so nothing loads.
        if (url == null)
            return true
        // 电话
        if (url.startsWith("tel:")) {
            // With a null activity no intent starts, yet the link is still consumed.
            activity?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            return true
        } else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
            activity?.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            return true
        }
        return false
    }
}
