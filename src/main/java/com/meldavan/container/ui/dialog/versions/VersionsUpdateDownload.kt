/*
 * Downloads an update zip into the cache directory, unpacks it into the activity's files
 * directory, stores the new version, reloads the container and closes the dialog.
 */
package com.meldavan.container.ui.dialog.versions

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ZipUtils
import com.drake.net.Get
import com.meldavan.container.ui.ContainerActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal suspend fun VersionsUpdateDialogFragment.unzipUpdate(scope: CoroutineScope, zipUrl: String, version: Int) {
    // Download errors are raised outside the try below, so they reach the caller.
    val file = scope.Get<File>(zipUrl) {
        // 下载到缓存目录
        setDownloadDir(requireContext().cacheDir)
    }.await()

    try {
        // 解压 zip
        ZipUtils.unzipFile(file, (activity as ContainerActivity).filesDir)

        // 刷新缓存的版本号
        cacheDiskUtils.put("version", version.toString())
        // 重新加载
        (activity as ContainerActivity).reload()
        dismiss()
    } catch (e: Exception) {
        // Unpack or reload errors are only logged, and the dialog still closes.
        LogUtils.e("unzipFile $e")
        dismiss()
    }
}
