// Stand-in for XPopup (com.lxj.xpopup), which no package registry reachable here serves.
package com.lxj.xpopup.impl

import androidx.appcompat.app.AlertDialog

/** A confirm popup made by XPopup.Builder.asConfirm, on an AlertDialog. */
class ConfirmPopupView(private val dialog: AlertDialog) {
    fun show(): ConfirmPopupView = apply { dialog.show() }
}
