// Stand-in for the YXing library (com.yxing), written for this project because no package
// registry reachable here serves it.
package com.yxing

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's scan screen: `onCreate` sets the content view from [getLayoutId], then calls
 * [initData].
 *
 * The real library drives the camera here (preview, live decoding, torch). A camera is a device
 * this stand-in has none of: it shows the subclass's layout and keeps the torch state asked for
 * by [setFlashStatus], nothing more. Decoding a picture works: see [ScanCodeConfig.scanningImage].
 */
abstract class ScanCodeActivity : AppCompatActivity() {

    /** The torch state last asked for; no torch is switched. */
    private var flashOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
    }

    /** Called at the end of `onCreate`, once the layout is set. */
    open fun initData() {}

    /** The layout of the scan screen. */
    abstract fun getLayoutId(): Int

    /** Turns the camera's torch on or off (a stand-in: only the state is kept). */
    fun setFlashStatus(open: Boolean) {
        flashOpen = open
    }
}
