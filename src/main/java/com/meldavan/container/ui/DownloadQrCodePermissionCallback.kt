/*
 * Saves a base64 data-URL QR image to the public Pictures directory once the permission library
 * reports the result. If every requested permission is granted, onGranted decodes the payload
 * after the last comma and writes it to a timestamped PNG. It then shows a success toast and asks
 * the media scanner to index the file so galleries can list it. A partial grant or a denial only
 * shows a toast.
 */
package com.meldavan.container.ui

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.meldavan.container.R
import java.io.File
import java.io.FileOutputStream
import java.util.Base64

class DownloadQrCodePermissionCallback(
    private val url: String,
    private val context: Context
) : OnPermissionCallback {
    override fun onGranted(permissions: List<String>, all: Boolean) {
        if (all) {
            try {
                // For "data:image/png;base64,AAAA" this keeps "AAAA", and a string with no comma
                // is decoded whole.
                val encodedString = url.split(",").lastOrNull()
                val decodedBytes = Base64.getDecoder().decode(encodedString)
                val directory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

                if (!directory.exists()) {
                    directory.mkdirs()
                }

                val imgFile = File(directory, "qrcode_${System.currentTimeMillis()}.png")
                val fos = FileOutputStream(imgFile)
                fos.write(decodedBytes)
                fos.close()
                ToastUtils.make()
                    .setTopIcon(R.drawable.icon_tick_success)
                    .setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    .setMode(ToastUtils.MODE.DARK)
                    .show("保存成功")
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(imgFile.toString()),
                    null,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ToastUtils.showShort("授权永久被拒绝，请手动授予照片访问权限")
        }
    }

    override fun onDenied(permissions: List<String>, never: Boolean) {
        ToastUtils.showShort("授权永久被拒绝，请手动授予照片访问权限")
    }


}
