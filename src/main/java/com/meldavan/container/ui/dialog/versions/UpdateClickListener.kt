/*
 * Update-button click handler: after the same 500 ms debounce, it builds a download address from a
 * cached or default host, then starts a zip download and falls back to an APK download if that
 * throws.
 */
package com.meldavan.container.ui.dialog.versions

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.utils.scope
import com.meldavan.container.API
import com.meldavan.container.bean.CheckUpdateBean
import kotlin.jvm.internal.Ref

/**
 * 升级按钮的点击事件
 */
class UpdateClickListener(
    private val lastClickTime: Ref.LongRef,
    private val checkUpdateBean: CheckUpdateBean?,
    private val fragment: VersionsUpdateDialogFragment,
): View.OnClickListener {
    override fun onClick(v: View?) {
        if (System.currentTimeMillis() - lastClickTime.element < 500L) {
            return
        }
        lastClickTime.element = System.currentTimeMillis()
        val downloadUrl = checkUpdateBean?.download
        val updateApi = fragment.cacheDiskUtils.getString("update_api", null)
        // With no cached "update_api" value the default update host is used; otherwise the cached
        // value goes through getBaseUrl.
        val baseUrl = if (updateApi == null) {
            API.HOST_UPDATE
        } else {
            fragment.getBaseUrl(updateApi)
        }
        scope {
            try {
                // Any exception lands in the catch, including the one the assertion throws when
                // the bean is null.
                fragment.downloadZip("$baseUrl$downloadUrl", checkUpdateBean!!.version_num)
            } catch (e: Exception) {
                // The APK fallback runs only when download_url is non-empty.
                if (!checkUpdateBean?.download_url.isNullOrEmpty()) {
                    fragment.downloadApk(checkUpdateBean!!.version_num.toString(), checkUpdateBean.download_url, checkUpdateBean.version_num)
                }
                e.printStackTrace()
            }
        }
        ToastUtils.showShort("更新中...")
    }
}
