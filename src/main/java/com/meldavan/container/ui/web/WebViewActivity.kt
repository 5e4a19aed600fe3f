/*
 * Shows a full-screen WebView page, usually opened through startWeb, with a draggable floating
 * back button. onCreate hides the splash image, inflates the button and calls initData. initData
 * reads the url, title and isLandscape extras, configures the WebView and loads the url. The
 * lifecycle callbacks keep the WebView paused and resumed with the activity. Back navigation steps
 * through web history before the activity finishes.
 */
package com.meldavan.container.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.lzf.easyfloat.EasyFloat
import com.meldavan.container.R

class WebViewActivity : AppCompatActivity() {
    lateinit var floatButton: View
    private var mUrl: String = ""
    private var mTitle: String = ""
    private lateinit var webView: WebView
    private var isLandscape: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.toggleFullScreen(this)
        setContentView(R.layout.activity_container)
        // The button is inflated without a parent because EasyFloat attaches it in onResume.
        floatButton = LayoutInflater.from(this).inflate(R.layout.item_back, null, false)
        floatButton.setOnClickListener {
            // Routing the click through onBackPressed means the button steps back in web history
            // first and only finishes on the first page.
            onBackPressed()
        }
        findViewById<ImageView>(R.id.splash).visibility = View.GONE
        initData()
    }

    private fun initData() {
        // A missing or null url extra becomes an empty string, which is then passed to loadUrl.
        mUrl = intent.getStringExtra("url") ?: ""
        mTitle = intent.getStringExtra("title") ?: ""
        isLandscape = intent.getBooleanExtra("isLandscape", false)
        if (isLandscape) {
            ScreenUtils.setLandscape(this)
        }

        webView = findViewById(R.id.web_view)
        val configuredWebView = initWebView(this, webView)
        configuredWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (mTitle.isEmpty()) {
                }
            }
        }
        configuredWebView.loadUrl(mUrl)
        // Any download the page triggers is handed to an ACTION_VIEW intent for another app to
        // open; startActivity throws if no app can handle that URL.
        configuredWebView.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        EasyFloat.with(this)
            .setLayout(floatButton)
            .setDragEnable(true)
            .show()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }
}

/**
 * No isLandscape extra is added here, so pages opened this way stay in the default non-landscape
 * mode.
 */
fun AppCompatActivity.startWeb(url: String?, title: String? = null) {
    val i = Intent(this, WebViewActivity::class.java)
    i.putExtra("url", url)
    i.putExtra("title", title)
    startActivity(i)
}
