// Stand-in for XPopup (com.lxj.xpopup), which no package registry reachable here serves.
package com.lxj.xpopup

import android.content.Context
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

class XPopup private constructor() {

    class Builder(private val context: Context) {
        private var dismissOnTouchOutside = true
        private var dismissOnBackPressed = true

        /** Each popup here is single use anyway. */
        fun isDestroyOnDismiss(destroyOnDismiss: Boolean): Builder = this

        fun dismissOnTouchOutside(value: Boolean): Builder = apply { dismissOnTouchOutside = value }

        fun dismissOnBackPressed(value: Boolean): Builder = apply { dismissOnBackPressed = value }

        /** Title (when not empty), message, cancel button (unless hidden) and confirm button. */
        fun asConfirm(
            title: CharSequence?,
            content: CharSequence?,
            cancelBtnText: CharSequence?,
            confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?,
            cancelListener: OnCancelListener?,
            isHideCancel: Boolean
        ): ConfirmPopupView {
            // This stub shows a platform AlertDialog, whereas XPopup's ConfirmPopupView draws its
            // own layout as a popup view of its own.
            val builder = AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(confirmBtnText) { _, _ -> confirmListener?.onConfirm() }
            if (!title.isNullOrEmpty()) builder.setTitle(title)
            if (!isHideCancel) builder.setNegativeButton(cancelBtnText) { _, _ -> cancelListener?.onCancel() }
            val dialog = builder.create()
            dialog.setCancelable(dismissOnBackPressed || dismissOnTouchOutside)
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside)
            if (!dismissOnBackPressed) dialog.onBackPressedDispatcher.addCallback {} // back is swallowed
            return ConfirmPopupView(dialog)
        }
    }
}
