// Stand-in for XPopup (com.lxj.xpopup), which no package registry reachable here serves.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}
