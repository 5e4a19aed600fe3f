/*
 * Exposes native actions to page script in a WebView. Each @JavascriptInterface method runs on the
 * WebView's bridge thread, not the main thread, so anything touching views or activities is moved
 * onto the UI thread with runOnUiThread or post. App-specific actions cast the activity to
 * ContainerActivity, so they only work when that class hosts the page. Update checks pass a URL to
 * updateInner, which runs runUpdate inside a coroutine scope. downloadZip fetches a zip into
 * filesDir, unpacks it there, saves the version in the "cache" disk cache and then asks the
 * container to reload.
 */
package com.meldavan.container.ui.web

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drake.net.Get
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.drake.net.utils.scope
import com.meldavan.container.API
import com.meldavan.container.ui.ContainerActivity
import com.meldavan.container.ui.scan.startScanQrCode

import java.io.File

/**
 * webView is used only by refresh, and activity by every other action. When activity is null, most
 * calls do nothing.
 */
open class CommonJavaScriptInterface(val webView: WebView?, private val activity: AppCompatActivity?) {

    @JavascriptInterface
    fun finish() {
        // Delegates to an open hook so that a subclass can change what closing means without
        // changing the name exposed to script.
        nativeFinish()
    }

    @JavascriptInterface
    fun back() {
        LogUtils.d("返回")
        nativeBack()
    }

    @JavascriptInterface
    fun requireNewCaptcha() {
        LogUtils.d("requireNewCaptcha")
        activity?.let {
            // The cast throws if the host is some other AppCompatActivity. It runs on the UI
            // thread because the captcha is shown in the activity's UI.
            activity.runOnUiThread {
                (activity as ContainerActivity).requestShowImageCaptcha()
            }
        }
    }

    @JavascriptInterface
    fun userLogin(request: String) {
        activity?.let {
            activity.runOnUiThread {
                LogUtils.d("userLogin $request")
                (activity as ContainerActivity).loginAccount(request)
            }
        }
    }

    @JavascriptInterface
    fun userRegister(request: String) {
        activity?.let {
            activity.runOnUiThread {
                LogUtils.d("userRegister $request")
                (activity as ContainerActivity).registerAccount(request)
            }
        }
    }

    /**
     * By default, back and finish both just close the host activity. Subclasses can override
     * either one separately.
     */
    open fun nativeBack() {
        activity?.let {
            it.finish()
        }
    }

    open fun nativeFinish() {
        activity?.let {
            it.finish()
        }
    }

    @JavascriptInterface
    open fun fullScreen() {
        LogUtils.d("全屏")
        activity?.let {
            activity.runOnUiThread {
                ScreenUtils.toggleFullScreen(activity)
            }
        }
    }

    @JavascriptInterface
    open fun openSystemBrowser(url: String) {
        LogUtils.d("系统浏览器打开 >>> $url")
        try {
            // Uri.parse does not validate the string. If no installed app handles the URL,
            // startActivity throws, and the catch below keeps that from crashing the bridge
            // thread.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    open fun openInnerBrowser(url: String, isLandscape: Boolean) {
        LogUtils.d("系统浏览器打开 >>> $url")
        activity?.let {
            it.runOnUiThread {
                // Builds the same intent and extra keys as openThirdPartyGame, so the two should
                // be changed together.
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isLandscape", isLandscape)
                activity.startActivity(intent)
            }
        }
    }

    @JavascriptInterface
    open fun clearCache() {
        activity?.let {
            it.runOnUiThread {//在UI线程执行清理工作
                val cacheDir = activity.cacheDir
                // Deletes the contents of the cache directory but keeps the directory itself. A
                // false result is only logged, with no message shown to the page.
                if (FileUtils.deleteFilesInDir(cacheDir?.absolutePath)) {
                    ToastUtils.showShort("缓存已清理")
                } else {
                    LogUtils.d("清理缓存失败")
                }
            }
        }
    }

    @JavascriptInterface
    open fun hideSplash() {
        activity?.runOnUiThread { (activity as ContainerActivity).hideSplashImage() }
    }

    @JavascriptInterface
    open fun hotUpdate() {
        // Uses a fixed endpoint with no timestamp, unlike update().
        updateInner(API.HOT_UPDATE_INFO)
    }

    @JavascriptInterface
    open fun update() {
        val cacheDiskUtils = CacheDiskUtils.getInstance("cache")
        // A URL stored under "update_api" wins over the built-in one. The timestamp separator
        // depends on whether a query already exists: api/info?v=1 becomes
        // api/info?v=1&_t=<millis>, and api/info becomes api/info?_t=<millis>.
        val updateApi = cacheDiskUtils.getString("update_api", null) ?: API.HOST_UPDATE + API.UPDATE_INFO
        //附加时间戳，避免读取缓存
        updateInner("$updateApi${if ("?" in updateApi) "&" else "?"}_t=${System.currentTimeMillis()}")
    }

    @JavascriptInterface
    fun openThirdPartyGame(url: String, isLandscapeMode: Boolean) {
        LogUtils.d("openThirdPartyGame $url $isLandscapeMode")
        activity?.let {
            activity.runOnUiThread {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isLandscape", isLandscapeMode)
                activity.startActivity(intent)
            }
        }
    }

    @JavascriptInterface
    open fun rotate(isLandscape: Boolean) {
        LogUtils.d("旋转 $isLandscape")
        activity?.runOnUiThread { if (isLandscape) ScreenUtils.setLandscape(activity) else ScreenUtils.setPortrait(activity) }
    }

    @JavascriptInterface
    open fun openWx() {
        // Without the package, only a toast is shown. Otherwise an explicit launcher intent opens
        // the app's main screen, and FLAG_ACTIVITY_NEW_TASK puts it in its own task.
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            val intent = Intent()
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            activity?.startActivity(intent)
        } else {
            ToastUtils.showShort("抱歉，未安装微信")
        }
    }

    @JavascriptInterface
    open fun openAlipay() {
        // Same pattern as openWx, with the other package and its login activity.
        if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            val intent = Intent()
            val cmp = ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin")
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            activity?.startActivity(intent)
        } else {
            ToastUtils.showShort("抱歉，未安装支付宝")
        }
    }

    @JavascriptInterface
    open fun saveToAlbum(imageUrl: String) {
        activity?.let {
            // Glide decodes the image off the main thread and delivers it to onResourceReady.
            // insertImage then writes it to the shared image store with an empty title and
            // description.
            Glide.with(activity.baseContext).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap?>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    MediaStore.Images.Media.insertImage(activity.contentResolver, resource, "", "")
                    ToastUtils.showShort("已保存")
                }

                // Nothing to release here, because the bitmap is not kept after it is saved.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    @JavascriptInterface
    open fun statusBarColor(color: String?) {
        // Null or empty colours are dropped before the thread hop.
        if (color.isNullOrEmpty()) {
            return
        }
        activity?.let {
            activity.runOnUiThread {
                // Any exception, including a failed cast, is logged here instead of crashing the
                // UI thread.
                try {
                    (activity as ContainerActivity).updateStatusBarColor(color)
                } catch(e: Exception) {
                    LogUtils.e(e.toString())
                }
            }
        }
    }

    @JavascriptInterface
    open fun scan() {
        activity?.let { startScanQrCode(it) }
    }

    @JavascriptInterface
    open fun setStatusBarLightMode(isLightMode: Boolean) {
        activity?.let {
            activity.runOnUiThread {
                BarUtils.setStatusBarLightMode(activity, !isLightMode)
            }
        }
    }

    @JavascriptInterface
    open fun refresh() {
        // WebView methods must run on its own thread, so reload is posted rather than called from
        // the bridge thread.
        webView?.post { webView.reload() }
    }

    private fun updateInner(url: String) {
        scope {
            runUpdate(url)
        }
    }

    internal fun downloadZip(zipUrl: String, version: String) {
        // Without an activity there is no filesDir to download into.
        val app = activity ?: return
        scope {
            // await suspends until the file is fully written. If the download fails, the block
            // ends here, so neither unzipping nor the version update happens.
            val file = Get<File>(zipUrl) {
                setDownloadDir(app.filesDir)
                setDownloadFileNameConflict(false)

                addDownloadListener(object : ProgressListener() {
                    override fun onProgress(p: Progress) {

                    }
                })
            }.await()
            //解压zip到指定目录
            ZipUtils.unzipFile(file, app.filesDir)
            //持久化
            CacheDiskUtils.getInstance("cache").put("version", version)
            //重新加载
            (activity as ContainerActivity).reload()
        }
    }
}
