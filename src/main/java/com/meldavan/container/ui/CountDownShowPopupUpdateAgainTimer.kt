/*
 * Waits the given milliseconds, ignoring its one-second ticks, then has the activity's view model
 * check the version.
 */
package com.meldavan.container.ui

import android.os.CountDownTimer

class CountDownShowPopupUpdateAgainTimer(
    millisInFuture: Long,
    private val activity: ContainerActivity
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        activity.viewModel.checkVersion()
    }
}
