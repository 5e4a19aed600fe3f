@file:JvmName("WebViewActivityKt")

package com.meldavan.container.ui.web

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.startWeb(url: String?, title: String? = null) {
    val i = Intent(this, WebViewActivity::class.java)
    i.putExtra("url", url)
    i.putExtra("title", title)
    startActivity(i)
}
