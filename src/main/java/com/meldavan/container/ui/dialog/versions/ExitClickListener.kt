/*
 * Exit-button click handler: it ignores taps within 500 ms of the last accepted one, then calls
 * the fragment's exit callback.
 */
package com.meldavan.container.ui.dialog.versions

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 退出按钮的点击事件
 */
class ExitClickListener(
    private val lastClickTime: Ref.LongRef,
    private val fragment: VersionsUpdateDialogFragment,
): View.OnClickListener {
    override fun onClick(v: View?) {
        // The time holder is passed in, so any listeners given the same LongRef debounce each
        // other.
        if (System.currentTimeMillis() - lastClickTime.element < 500L) {
            return
        }
        lastClickTime.element = System.currentTimeMillis()
        fragment.onExitAppListener.invoke()
    }

}
