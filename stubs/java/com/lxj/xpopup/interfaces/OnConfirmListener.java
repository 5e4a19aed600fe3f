// Stand-in for the XPopup library (com.lxj.xpopup), written for this project because
// no package registry reachable here serves it.
package com.lxj.xpopup.interfaces;

/** Called when the confirm button of a confirm popup is pressed. */
public interface OnConfirmListener {
    void onConfirm();
}
