/*
 * Debounces clicks: a click within 500 ms of the last accepted one is ignored, and otherwise it
 * hides the splash image and cancels splashScope.
 */
package com.meldavan.container.ui

import android.view.View
import kotlin.jvm.internal.Ref

class SingleClickListener(private val lastClickTime: Ref.LongRef, private val activity: ContainerActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (System.currentTimeMillis() - lastClickTime.element < 500) {
            return
        }
        lastClickTime.element = System.currentTimeMillis()
        activity.hideSplashImage()
        activity.splashScope.cancel()
    }

}
