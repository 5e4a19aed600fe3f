/*
 * Implements a QR scanning screen on the yxing scan library. startScanQrCode configures the
 * scanner and launches ScanQRCodeActivity. That activity requests the camera permission in
 * initData and wires the back, flashlight and album buttons. A decoded album image opens in the
 * in-app web view only when it is a network URL; otherwise a toast is shown.
 */
package com.meldavan.container.ui.scan

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.meldavan.container.R
import com.meldavan.container.ui.web.startWeb
import com.meldavan.container.widget.ToolBarView
import com.yxing.ScanCodeActivity
import com.yxing.ScanCodeConfig
import com.yxing.bean.ScanRect

class ScanQRCodeActivity : ScanCodeActivity() {

    /**
     * Flipped by the flashlight button; the torch state and the label text both follow this value.
     */
    private var isOpenFlash = false

    override fun initData() {
        super.initData()
        XXPermissions.with(this).permission("android.permission.CAMERA").request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {}

            // Both denial paths close the screen because scanning needs the camera; the never flag
            // only changes the toast message.
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                if (never) {
                    ToastUtils.showShort("被永久拒绝授权，请手动授予相机权限")
                    finish()
                } else {
                    ToastUtils.showShort("获取相机权限失败")
                    finish()
                }
            }
        })

        findViewById<ToolBarView>(R.id.toolBarView).toolBarBarView.back.setOnClickListener { finish() }

        val tvFlashlight = findViewById<TextView>(R.id.flashlight_text)
        findViewById<View>(R.id.flashlight).setOnClickListener {
            isOpenFlash = !isOpenFlash
            setFlashStatus(isOpenFlash)
            tvFlashlight.text = if (isOpenFlash) "轻触关闭" else "轻触点亮"
        }
        findViewById<View>(R.id.album_layout).setOnClickListener {
            albumLauncher.launch("image/*")
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_qr_code
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires. A cancelled pick delivers a null uri and is ignored.
     */
    private val albumLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) getUrl@{ uri: Uri? ->
        if (uri == null) return@getUrl

        val result: String = ScanCodeConfig.scanningImage(this, uri)
        if (URLUtil.isNetworkUrl(result)) {
            startWeb(result)
        } else {
            ToastUtils.showShort("无效URL，无法打开")
        }
    }
}

/**
 * Builds the scanner settings and starts ScanQRCodeActivity with them through the library's
 * builder.
 */
fun startScanQrCode(activity: Activity) {
    ScanCodeConfig.create(activity)
        .setStyle(1002)
        .setPlayAudio(true)
        .setScanRect(ScanRect(50, 110, 390, 330), false)
        .setLimitRect(true)
        .setScanSize(600, 0, 0)
        .setShowFrame(true)
        .setFrameColor(R.color.transparent)
        .setFrameRadius(8)
        .setFrameWith(8)
        .setFrameLength(15)
        .setShowShadow(true)
        .setShadeColor(R.color.color_A6000000)
        .setScanMode(2)
        .setScanDuration(3000L)
        .buidler()
        .start(ScanQRCodeActivity::class.java)
}
