/*
 * On popup confirm, opens the system details settings page for this app.
 */
package com.meldavan.container.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lxj.xpopup.interfaces.OnConfirmListener

class OpenAppSettingsConfirmListener(private val activity: ContainerActivity) : OnConfirmListener {
    override fun onConfirm() {
        val intent = Intent()
        // 需要设置Flags
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI points the settings screen at this app's own details.
        intent.data = Uri.parse("package:${activity.packageName}")
        // A launch failure, such as no activity resolving the intent, is only logged.
        try {
            activity.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
