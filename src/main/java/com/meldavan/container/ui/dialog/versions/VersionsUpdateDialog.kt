/*
 * Builds the update dialog, passes the bean in as a fragment argument, wires the close and exit
 * callbacks, then shows it through the activity's fragment manager.
 */
package com.meldavan.container.ui.dialog.versions

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.meldavan.container.bean.CheckUpdateBean
import com.meldavan.container.util.withArguments

fun AppCompatActivity.showVersionsUpdateDialog(checkUpdateBean: CheckUpdateBean, onClosePopup: () -> Unit) {
    VersionsUpdateDialogFragment().apply {
        withArguments(
            "checkUpdateBean" to checkUpdateBean
        )
        this.onClosePopup = { onClosePopup.invoke() }
        // Choosing exit from the dialog ends the whole app.
        this.onExitAppListener = { AppUtils.exitApp() }
    }.show(supportFragmentManager, "")
}
