/*
 * Shows an update prompt for a CheckUpdateBean passed in the fragment arguments. init binds the
 * bean, switches to forced mode when is_force is 1, and hands the update button to
 * UpdateClickListener together with this fragment. downloadApk reuses or downloads an APK into
 * filesDir, opens the installer through FileProvider, stores the version in the "cache" disk cache
 * and dismisses. downloadZip passes work to unzipUpdate inside a child coroutine scope. The host
 * must assign both lambdas before the buttons are tapped.
 */
package com.meldavan.container.ui.dialog.versions

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ToastUtils
import com.drake.net.Get
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.drake.net.utils.scope
import com.meldavan.container.R
import com.meldavan.container.bean.CheckUpdateBean
import com.meldavan.container.databinding.DialogVersionsUpdateBinding
import com.meldavan.container.ui.dialog.BaseDialogFragment
import com.meldavan.container.util.setOnSingleClickListener
import com.meldavan.container.util.stringBuild
import java.io.File
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope

class VersionsUpdateDialogFragment : BaseDialogFragment<DialogVersionsUpdateBinding>(R.layout.dialog_versions_update) {
    /**
     * Shared disk cache named "cache"; downloadApk writes the "version" key here only after the
     * installer intent starts.
     */
    internal val cacheDiskUtils: CacheDiskUtils = CacheDiskUtils.getInstance("cache")
    /**
     * Reading either lateinit callback before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClosePopup: () -> Unit
    lateinit var onExitAppListener: () -> Unit
    override fun init() {
        isCancelable = false
        binding.dismiss.setOnClickListener {
            dismiss()
            onClosePopup()
        }

        // Throws if the fragment was created without arguments; a bean under "checkUpdateBean" is
        // required.
        val args = arguments!!
        // API 33 and above use the typed getParcelable, while older releases use the generic form.
        val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable("checkUpdateBean", CheckUpdateBean::class.java)
        } else {
            args.getParcelable<CheckUpdateBean>("checkUpdateBean")
        }
        // If the bean is missing, this cast throws instead of yielding null.
        val bean = parcelable as CheckUpdateBean
        this.binding.also {
            it.bean = bean
            // Only the value 1 forces the update; any other value keeps the dismiss button.
            if (bean.is_force == 1) {
                binding.dismiss.visibility = View.GONE
                binding.exit.visibility = View.VISIBLE
                //设置点击物理返回键退出不消失
                dialog?.setCancelable(false)
            }
            it.update.setOnClickListener(UpdateClickListener(Ref.LongRef(), bean, this@VersionsUpdateDialogFragment))
            it.exit.setOnSingleClickListener {
                dismiss()
                onExitAppListener()
            }
        }
    }

    //取完整网址的协议和主机部分
    internal fun getBaseUrl(fullUrl: String): String {
        // Port, path and query are dropped, so a URL on port 8080 yields just protocol and host; a
        // malformed URL throws MalformedURLException.
        val url = URL(fullUrl)
        return url.protocol + "://" + url.host + "/"
    }

    /**
     * 下载安装包更新
     */
    internal fun downloadApk(fileName: String, apkUrl: String, version: Int) {
        // Returns while detached because requireActivity below would throw.
        if (activity == null) return
        scope {
            //获取APK文件
            val apkName = "v$fileName.apk"
            // A fileName of "1.2" maps to v1.2.apk in filesDir.
            var apkFile = File(requireActivity().filesDir, apkName)
            //如果apk文件存在就不下载直接安装并跟新状态
            if (!apkFile.exists()) {
                apkFile = Get<File>(apkUrl) {
                    setDownloadDir(requireActivity().filesDir)
                    //文件名存在重复的话，自动添加(1) (2)  false：不会
                    setDownloadFileNameConflict(false)
                    setDownloadFileName(apkName)
                    addDownloadListener(object : ProgressListener() {
                        override fun onProgress(p: Progress) {
                            requireActivity().runOnUiThread {
                                // The button stays disabled while progress is below 100.
                                binding.update.isEnabled = p.progress() == 100
                                binding.update.text = stringBuild(p.progress(), "%")
                                if (p.progress() == 100) ToastUtils.showShort("更新完成")
                            }
                        }
                    })
                }.await()
            }
            //安装APK 0 获取APK的uri路径 1隐式意图 2启动安装页面
            try {
                // When detached, the install is skipped but the dialog is still dismissed.
                if (context != null) {
                    // The authority must match a provider declared as packageName plus
                    // ".fileprovider", or getUriForFile throws.
                    val apkUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", apkFile)
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        data = apkUri
                    }
                    startActivity(intent)
                    cacheDiskUtils.put("version", version.toString())
                }
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                dismiss()
            }
        }
    }

    internal suspend fun downloadZip(zipUrl: String, version: Int) {
        if (activity == null) return
        // coroutineScope suspends until every child started by unzipUpdate completes.
        coroutineScope { unzipUpdate(this, zipUrl, version) }
    }

    /**
     * The dp value is converted with system display metrics, so 420dp at density 2.0 gives 840px.
     */
    override fun getDialogHeight() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420f, Resources.getSystem().displayMetrics).toInt()
    override fun getDialogWidth() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, Resources.getSystem().displayMetrics).toInt()
    override fun getDialogGravity() = Gravity.CENTER
}
