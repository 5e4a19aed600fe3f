/*
 * On popup confirm, asks the activity's view model to ping the health check base URL.
 */
package com.meldavan.container.ui

import com.lxj.xpopup.interfaces.OnConfirmListener

class PingHealthCheckConfirmListener(private val activity: ContainerActivity) : OnConfirmListener {
    override fun onConfirm() {
        activity.viewModel.pingHealthCheckBaseUrl()
    }
}
