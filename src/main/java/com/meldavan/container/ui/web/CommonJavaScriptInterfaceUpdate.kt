/*
 * Checks a remote endpoint for a newer package and either tells the user they are up to date or
 * hands the download link and new version number to downloadZip.
 */
package com.meldavan.container.ui.web

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.Get
import com.meldavan.container.bean.BaseResponse
import com.meldavan.container.bean.CheckUpdateBean
import kotlinx.coroutines.coroutineScope

internal suspend fun CommonJavaScriptInterface.runUpdate(url: String) {
    coroutineScope {
        Get<BaseResponse<CheckUpdateBean>>(url).await().also { it ->
            LogUtils.d(it)
            //先获取配置文件对象，读取其中的版本号
            val versionInfo = CacheDiskUtils.getInstance("cache").getString("version","100")
            // Equal numbers count as up to date, so a download starts only when the server's
            // version_num is strictly greater.
            if (versionInfo.toInt()>=it.data.version_num){
                ToastUtils.showShort("当前为最新版本:v" + it.data.version)
            }else{
                downloadZip(it.data.download, it.data.version_num.toString())
            }
        }
    }
}
