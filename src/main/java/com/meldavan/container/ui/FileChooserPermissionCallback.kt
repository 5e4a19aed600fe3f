/*
 * Handles a permission result for a web file chooser: when every requested permission is granted
 * it opens the camera, otherwise it answers the chooser callback with null and shows a toast.
 */
package com.meldavan.container.ui

import android.net.Uri
import android.webkit.ValueCallback
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback

class FileChooserPermissionCallback(
    private val filePathCallback: ValueCallback<Array<Uri>>,
    private val activity: ContainerActivity
) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // A partial grant counts as failure, so the chooser is still answered.
        if (!all) {
            ToastUtils.showShort("获取相机权限失败")
            filePathCallback.onReceiveValue(null)
            return
        }
        activity.openCamera()
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // Answering null first ends the pending chooser request.
        filePathCallback.onReceiveValue(null)
        if (never) {
            ToastUtils.showShort("被永久拒绝授权，请手动授予相机权限")
        } else {
            ToastUtils.showShort("获取相机权限失败")
        }
    }
}
