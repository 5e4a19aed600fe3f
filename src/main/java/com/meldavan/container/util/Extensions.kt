/*
 * Small helpers that put key/value pairs into a fragment's arguments, drop clicks that come too
 * soon, and join values into one string.
 */
package com.meldavan.container.util

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * 把参数放进 Fragment 的 arguments
 */
fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T {
    arguments = bundleOf(*params)
    return this
}

/**
 * 防止重复点击：500 毫秒内只响应一次
 */
fun View.setOnSingleClickListener(onClick: (View) -> Unit) {
    // Kept per listener, not globally, and updated only by accepted taps: a tap 300 ms after the
    // last accepted one is ignored, while one at 600 ms runs.
    var lastClickTime = 0L
    setOnClickListener {
        if (System.currentTimeMillis() - lastClickTime < 500L) {
            return@setOnClickListener
        }
        lastClickTime = System.currentTimeMillis()
        onClick(it)
    }
}

/**
 * 拼接字符串
 */
fun stringBuild(vararg values: Any?): String {
    val builder = StringBuilder()
    for (value in values) {
        builder.append(value)
    }
    return builder.toString()
}
