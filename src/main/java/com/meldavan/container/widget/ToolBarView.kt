/*
 * A FrameLayout that inflates the toolbar layout into itself when constructed and keeps the
 * binding, so callers reach the back and title views through toolBarBarView.
 */
package com.meldavan.container.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.meldavan.container.R
import com.meldavan.container.databinding.ViewToolbarBinding

/**
 * 标题栏：返回按钮和标题
 */
class ToolBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    val toolBarBarView: ViewToolbarBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_toolbar, this, true)
}
