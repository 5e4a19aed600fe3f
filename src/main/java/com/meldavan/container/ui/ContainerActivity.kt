/*
 * Hosts a WebView that shows a web app behind a splash image, and links that page to native
 * features such as file choosing, image saving, update checks and network dialogs. onCreate wires
 * observers on the ViewModel, sets up the WebView clients and loads either the local folder at
 * localPath or API.INDEX_HTML. When the first page whose URL contains /index.html finishes, or
 * when the health check reports true, setupApiDomain sends cached API URLs to the page through its
 * JavaScript function transferData. It then asks the page, once only, to show its message popup.
 * File chooser requests from the page are held in mUploadMessages and answered in
 * onActivityResult. hideSplashImage ends the splash, restores the status bar and registers the
 * connectivity receiver, which onDestroy unregisters.
 */
package com.meldavan.container.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.drake.net.scope.AndroidScope
import com.drake.net.utils.scopeLife
import com.drake.net.utils.scopeNetLife
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.meldavan.container.API
import com.meldavan.container.BuildConfig
import com.meldavan.container.R
import com.meldavan.container.bean.CheckUpdateBean
import com.meldavan.container.ui.dialog.versions.showVersionsUpdateDialog
import com.meldavan.container.ui.web.WebViewActivity
import com.meldavan.container.ui.web.initWebView
import com.meldavan.container.util.setOnSingleClickListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * Its internal members can be reached by other code in the module, and the result handlers created
 * below are each given this activity as an argument.
 */
class ContainerActivity : AppCompatActivity() {
    companion object {
        /**
         * onActivityResult uses these codes to tell a gallery pick from a camera capture; it also
         * checks request code 16 for a scanned code.
         */
        private const val GALLERY_REQUEST_CODE = 1234
        private const val CAMERA_REQUEST_CODE = 1235
    }

    private lateinit var splashImage: ImageView
    private lateinit var remainSecond: TextView
    internal val viewModel: ContainerViewModel by viewModels()
    internal lateinit var splashScope: AndroidScope
    internal lateinit var webView: WebView
    /**
     * Disk cache named "cache"; this class reads the keys version, baseUrl, chat_api and img_api
     * from it.
     */
    private val cacheDiskUtils = CacheDiskUtils.getInstance("cache")
    /**
     * Cookie passed with registerAccount and loginAccount; it starts empty and is only read in
     * this class.
     */
    internal var cookieReg = ""
    /**
     * Set by countDownShowPopupUpdateAgain and cancelled in onDestroy.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Stops networkStateReceiver from being registered twice, and lets onDestroy unregister it
     * only if it was registered.
     */
    private var networkReceiverRegistered = false
    /**
     * Lazy because filesDir needs the activity's context; it points to the web app folder inside
     * internal storage.
     */
    private val localPath by lazy {
        "${filesDir.absolutePath}${API.FOLDER_PATH}"
    }
    private var currentUrl = API.INDEX_HTML
    /**
     * Stays true until the first finished page with /index.html in its URL; reload sets it back to
     * true so the domain setup runs again.
     */
    private var firstLoad = true
    /**
     * Last known connectivity state; the receiver compares it with the new state to detect a
     * reconnect.
     */
    private var isConnected = true
    /**
     * Set by sendEventPopupMessage; it blocks a second popup event and stops the receiver from
     * re-checking the version after a reconnect.
     */
    private var isShownPopupMessage = false

    private lateinit var networkStateReceiver: BroadcastReceiver

    /**
     * Pending callback from the page's file chooser; WebView expects exactly one answer, either an
     * array of URIs or null, and the code clears the field after most answers.
     */
    private var mUploadMessages: ValueCallback<Array<Uri>>? = null

    /**
     * Content URI of the temp file the camera writes into; it is returned to the page when a
     * capture succeeds.
     */
    private var mCapturedImageURI: Uri? = null
    /**
     * Last colour accepted by updateStatusBarColor; hideSplashImage applies it again when the
     * splash hides.
     */
    private var statusBarColor: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container)

        // On each connectivity broadcast, a change from disconnected to connected runs the version
        // check again, but only while the message popup has not yet been sent.
        networkStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (!isConnected && NetworkUtils.isConnected() && !isShownPopupMessage) {
                    viewModel.checkVersion()
                }
                isConnected = NetworkUtils.isConnected()
            }
        }

        // The splash runs full screen with API.STATUS_BAR_COLOR; hideSplashImage later leaves full
        // screen.
        window.statusBarColor = Color.parseColor(API.STATUS_BAR_COLOR)
        ScreenUtils.toggleFullScreen(this)

        // Only update_method 2 is acted on. The cached version, or the build's version code if
        // none is cached, is compared with version_num. For example, cached 5 and server 6 shows
        // the dialog, while equal numbers show nothing. The lambda given to the dialog starts a 12
        // hour timer before asking again.
        viewModel.checkVersion.observe(this) { versionBean: CheckUpdateBean? ->
            versionBean?.let {
                if (it.update_method == 2) {
                    // Expects the cached version to be an integer string, because toInt is applied
                    // to it directly.
                    val localVersion = cacheDiskUtils.getString("version", BuildConfig.VERSION_CODE.toString()).toInt()
                    LogUtils.d("checkVersionResult $localVersion ${it.version_num}")
                    if (localVersion < it.version_num) {
                        showVersionsUpdateDialog(it) { countDownShowPopupUpdateAgain() }
                    }
                }
            }
        }
        // A true value shows a dialog that cannot be dismissed by touching outside or pressing
        // back; confirming opens system settings and cancelling just closes it.
        viewModel.connectException.observe(this) {
            if (it) {
                XPopup.Builder(this)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asConfirm(
                        "错误",
                        "请您检查对该应用访问的网络权限",
                        "取消",
                        "前往设置",
                        OnConfirmListener { startActivity(Intent(Settings.ACTION_SETTINGS)) },
                        null,
                        false
                    )
                    .show()

            }
        }

        // A true value offers a retry, which runs the version check again.
        viewModel.socketTimeoutException.observe(this) {
            if (it) {
                XPopup.Builder(this)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asConfirm(
                        "错误",
                        "连接超时",
                        "取消",
                        "重试",
                        OnConfirmListener { viewModel.checkVersion() },
                        null,
                        false
                    )
                    .show()

            }
        }

        // A true health check sends the cached API URLs to the page again through setupApiDomain,
        // separately from the first-load trigger in onPageFinished.
        viewModel.healthCheck.observe(this) {
            if (it) {
                LogUtils.d("healthCheck>>> ${cacheDiskUtils.getString("baseUrl")}")
                setupApiDomain()
            }
        }


        // Only a true value shows the dialog; confirming closes the activity.
        viewModel.isDomainAliveNull.observe(this){
            if (it == true){
                XPopup.Builder(this)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asConfirm(
                        null,
                        "当前线路可能存在屏蔽\n请尝试重新启动App或切换网络尝试",
                        "取消",
                        "确定",
                        OnConfirmListener { finish() },
                        null,
                        false
                    )
                    .show()

            }
        }

        // Each response is handled on the IO dispatcher, in a scope tied to this activity's
        // lifecycle, and the activity is passed to the handler.
        viewModel.loginResponse.observe(this) { res ->
            scopeNetLife(dispatcher = Dispatchers.IO) {
                UserLoginResultHandler(res, this@ContainerActivity).handle()
            }
        }
        viewModel.registerResponse.observe(this) { res ->
            scopeNetLife(dispatcher = Dispatchers.IO) {
                RegisterResultHandler(res, this@ContainerActivity).handle()
            }
        }
        // Starts the first version check; its results arrive through the observers above.
        viewModel.checkVersion()

        splashImage = findViewById(R.id.splash)

        // Consumes every touch so nothing under the splash reacts while it is shown.
        splashImage.setOnTouchListener { v, event -> true }
        Glide.with(this).load(R.drawable.splash).into(splashImage)


        webView = findViewById(R.id.web_view)
        remainSecond = findViewById(R.id.remainSecond)


        // skip the splash countdown
        remainSecond.setOnSingleClickListener {
            // onResume creates splashScope while the splash is visible, before the countdown label
            // can be clicked. Cancelling it stops the countdown from calling hideSplashImage a
            // second time.
            splashScope.cancel()
            hideSplashImage()
        }


        // Uses the local copy of the web app when its folder exists; otherwise the default
        // API.INDEX_HTML is loaded.
        if (File(localPath).exists()) {
            currentUrl = "file://$localPath"
        }
        // Only logs the length of the cookie string.
        webView.evaluateJavascript("document.cookie;") {
            LogUtils.d("WEB_COOKIE length " + it?.length)
        }

        // The clients, loader and listeners below are set on the view that initWebView returns,
        // while the other methods use the webView field.
        val view = initWebView(this@ContainerActivity, webView)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        view.webChromeClient = object : WebChromeClient() {


            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
            }

            // Stores the callback. Capture requests go to the camera after the CAMERA permission
            // is asked for, and all other requests go to the gallery. Returning true tells WebView
            // that the app will answer the callback itself.
            override fun onShowFileChooser(
                mWebView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Log.d("onShowFileChooser", "onShowFileChooser")
                mUploadMessages = filePathCallback

                if (fileChooserParams?.isCaptureEnabled == true) {
                    // open camera
                    XXPermissions.with(this@ContainerActivity)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                if (allGranted) {
                                    openCamera()
                                }
                            }

                            // A denied permission still has to answer the page, so null is
                            // delivered and the stored callback is dropped.
                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                filePathCallback.onReceiveValue(null)
                                mUploadMessages = null
                            }
                        })
                } else {
                    openGallery()
                }

                return true
            }

        }
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Any http or https link is handed to an external app through ACTION_VIEW and not
                // loaded in this WebView; other schemes, such as the file URLs of the local app,
                // load as normal.
                if (request?.url.toString().startsWith("http://")
                    || request?.url.toString().startsWith("https://")
                ) {
                    val intent = Intent(Intent.ACTION_VIEW, request?.url)
                    startActivity(intent)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Only logs; it returns the default, so every request loads unchanged.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val url = request!!.url.toString()
                LogUtils.d("Cookie ${if (cookieReg.isEmpty()) "empty" else "set"}")
                if (url.contains("v/user/reg")) {
                    LogUtils.d("shouldInterceptRequest $url")
                }
                return super.shouldInterceptRequest(view, request)

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.d("onPageStarted $url")
            }

            override fun onPageFinished(web: WebView, url: String?) {
                LogUtils.d("onPageFinished $url")
                // The domain setup runs once per load cycle, on the first finished page whose URL
                // contains /index.html; pages without that text leave firstLoad true.
                if (firstLoad) {
                    // 在页面加载完成时执行的代码
                    if (url!!.contains("/index.html")) {
                        firstLoad = false
                        setupApiDomain()

                    }
                }
            }
        }
        view.loadUrl(currentUrl)
        // data:image URLs are decoded and saved to the gallery. Any other download is opened by an
        // external app, and if no app can handle it the exception is only printed.
        view.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // 判断是否是图片的URL，进行相应的下载处理
            if (url.startsWith("data:image/")) {
                downloadQRCodeImage(view.context,url)
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        // A long press on an image offers to save it, and a long press on a link, phone number or
        // email copies its text to the clipboard. Returning false lets WebView still run its own
        // long-press handling.
        view.setOnLongClickListener { v ->
            val result = webView.hitTestResult
            if (result != null) {
                val type = result.type
                val extra = result.extra
                when (type) {
                    WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                        if (extra != null) {
                            downloadAndSave(extra)
                        }
                        return@setOnLongClickListener false
                    }

                    WebView.HitTestResult.SRC_ANCHOR_TYPE, WebView.HitTestResult.PHONE_TYPE, WebView.HitTestResult.EMAIL_TYPE -> {
                        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // extra holds the link target, phone number or address that hitTestResult
                        // reports.
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", extra))
                        Toast.makeText(this@ContainerActivity, "复制成功", Toast.LENGTH_SHORT).show()
                        return@setOnLongClickListener false
                    }

                    else -> {}
                }
            }
            false
        }



        // Remote debugging of page content is on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
    }

    /**
     * Saves only http(s) URLs, and only after the user confirms in a dialog. Network and file work
     * run on a new plain thread, and toasts on the UI thread report the result.
     */
    private fun downloadAndSave(picUrl: String?) {
        if (TextUtils.isEmpty(picUrl))
            return
        // startsWith("http") matches both http and https, so data URLs from long presses are
        // ignored here.
        if (!picUrl!!.startsWith("http"))
            return
        AlertDialog.Builder(this@ContainerActivity)
            .setMessage("是否保存当前图片？")
            .setPositiveButton(
                "保存"
            ) { dialog, which ->
                Thread {
                    var inputStream: InputStream? = null
                    var os: OutputStream? = null
                    try {
                        val url = URL(picUrl)
                        val connection = url.openConnection() as HttpURLConnection
                        connection.connectTimeout = 5000
                        connection.requestMethod = "GET"
                        // A response other than 200 ends with no toast.
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream = connection.inputStream
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            // From Android 10, the image is added through MediaStore under
                            // Pictures. It is marked IS_PENDING while it is written, so other apps
                            // do not see a half-written file, and is published by setting the flag
                            // back to 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //适配android 10
                                val values = ContentValues()
                                values.put(
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    System.currentTimeMillis().toString() + ".png"
                                )
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                                values.put(
                                    MediaStore.Images.Media.RELATIVE_PATH,
                                    Environment.DIRECTORY_PICTURES
                                )
                                values.put(MediaStore.Images.Media.IS_PENDING, 1)
                                val uri = contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values
                                )
                                os = contentResolver.openOutputStream(uri!!)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os!!)
                                values.clear()
                                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                                contentResolver.update(uri, values, null, null)
                            } else {
                                // Older versions write a PNG to internal storage, named by the
                                // current time in milliseconds with no extension. The file is then
                                // copied into MediaStore, and a scanner broadcast is sent for it.
                                val filePath =
                                    filesDir.toString() + File.separator + System.currentTimeMillis()
                                val file = File(filePath)
                                os = FileOutputStream(file)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                                os.flush()
                                MediaStore.Images.Media.insertImage(
                                    contentResolver, filePath, file.name, null
                                )
                                sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(file)
                                    )
                                )
                            }
                            runOnUiThread {
                                Toast.makeText(
                                    this@ContainerActivity,
                                    "图片保存成功",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    } catch (e: Exception) {
                        // The failure toast is skipped if the activity is already destroyed.
                        if (!isDestroyed) {
                            runOnUiThread {
                                Toast.makeText(
                            this@ContainerActivity,
                            "保存失败",
                            Toast.LENGTH_SHORT
                        ).show()
                            }

                        }
                        e.printStackTrace()
                    } finally {
                        // Streams are closed whether or not saving succeeded; errors on close are
                        // only printed.
                        try {
                            inputStream?.close()
                            os?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.start()
            }
            .setNeutralButton(
                "取消"
            ) { dialog, which -> }
            .show()
    }

    /**
     * Opens the image picker; if it cannot start, the page's pending chooser callback gets null so
     * the page is not left waiting.
     */
    private fun openGallery() {
        try {
            val i = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            i.setDataAndType(i.data, "image/*")
            startActivityForResult(i, GALLERY_REQUEST_CODE)
        } catch (pExc: Exception) {
            pExc.printStackTrace()
            mUploadMessages?.onReceiveValue(null)
            mUploadMessages = null
        }
    }

    /**
     * Does nothing when no camera app resolves the intent or the temp file cannot be created.
     */
    internal fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            val photoFile = createImageFile()
            if (photoFile != null) {
                // The authority is the package name plus .fileprovider, so a provider with that
                // authority must exist for getUriForFile to succeed. The flag below gives the
                // camera write access to the URI.
                mCapturedImageURI = FileProvider.getUriForFile(
                    this,
                    "$packageName.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }

    /**
     * Creates an empty temp file named IMG_ plus the current time in yyyyMMdd_HHmmss, an
     * underscore, a random suffix from createTempFile and .jpg. If externalCacheDir is null, Java
     * uses the default temp folder. Returns null on IOException.
     */
    private fun createImageFile(): File? {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_${timeStamp}_"
        val storageDir = externalCacheDir
        return try {
            File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (pExc: IOException) {
            pExc.printStackTrace()
            null
        }
    }

    /**
     * Asks for image read and write permissions, then decodes the base64 after the first comma and
     * inserts the bitmap into MediaStore. A toast shows whether insertImage returned a URI. Only
     * onGranted is overridden, so a denial does nothing.
     */
    private fun downloadQRCodeImage(context: Context, imageUrl: String) {
        XXPermissions.with(context)
            .permission(Permission.READ_MEDIA_IMAGES, Permission.WRITE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // the data URL carries the image as base64 after the comma
                    val bytes = Base64.decode(imageUrl.substringAfter(","), Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (MediaStore.Images.Media.insertImage(contentResolver, bitmap, "", "") != null) {
                        Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }


    /**
     * Forwards the raw request body together with cookieReg; onCreate observes registerResponse
     * for the result.
     */
    fun registerAccount(requestBody:String){
        viewModel.userRegister(cookieReg,requestBody)
    }

    /**
     * Forwards the raw request body together with cookieReg; onCreate observes loginResponse for
     * the result.
     */
    fun loginAccount(requestBody:String){
        viewModel.userLogin(cookieReg,requestBody)
    }

    /**
     * Reads baseUrl and the chat and image API URLs from the cache, using API constants when a
     * cached value is null or empty, and sends them to the page. After 1.5 s it asks the page to
     * show its message popup. The coroutine is tied to the activity's lifecycle, so destroying the
     * activity cancels the pending delay.
     */
    private fun setupApiDomain() {
        scopeLife {
            // baseUrl has no constant fallback and is passed on as read.
            val baseUrl = cacheDiskUtils.getString("baseUrl")
            LogUtils.d("setupApiDomain $baseUrl")
            // The cache is read twice for each URL, once for the empty check and once for the
            // value.
            val chatApi = if(cacheDiskUtils.getString("chat_api").isNullOrEmpty()){
                API.CHAT_API
            }else{
                cacheDiskUtils.getString("chat_api")
            }

            val chatImgApi = if(cacheDiskUtils.getString("img_api").isNullOrEmpty()){
                API.CHAT_API_IMAGE
            }else{
                cacheDiskUtils.getString("img_api")
            }

            val map = mapOf(
                "apiUrl" to baseUrl,
                "chatUrl" to chatApi,
                "chatImgUrl" to chatImgApi
            )
            updateBaseApiUrl(map)

            // Gives the page time after the domain event before the popup event;
            // sendEventPopupMessage ignores repeat calls on its own.
            delay(1500)
            sendEventPopupMessage()
        }
    }

    private fun countDownShowPopupUpdateAgain(){
        // Fires once after 12 × 3600 × 1000 = 43,200,000 ms and then runs the version check again;
        // ticks do nothing.
        countdownTimer = object : CountDownTimer(12 * 3600 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                viewModel.checkVersion()
            }
        }
        countdownTimer?.start()
    }

    /**
     * Sends {"event":"show-message-popup"} to the page's transferData at most once per activity
     * instance. The flag is set before the script runs, so a failed call is not sent again.
     */
    internal fun sendEventPopupMessage() {
        if (isShownPopupMessage) return
        isShownPopupMessage = true
        val event = mapOf("event" to "show-message-popup")
        // 构建要传递给JavaScript函数的参数
        val jsCode = "transferData('${GsonUtils.toJson(event)}');"
        LogUtils.d("jsCode $jsCode")
        webView.evaluateJavascript(jsCode) { value ->
            // 处理返回的值
            LogUtils.d("evaluateJavascript>>> $value")
        }
    }

    /**
     * Wraps the URLs as {"event":"set-base-domain","data":{apiUrl, chatUrl, chatImgUrl}} and
     * passes the JSON as a single-quoted string argument to transferData.
     */
    private fun updateBaseApiUrl(data:Map<String, String>){
        val event = GsonUtils.toJson(mapOf(
            "event" to "set-base-domain",
            "data" to data
        ))
        // 构建要传递给JavaScript函数的参数
        val jsCode = "transferData('${event}');"
        LogUtils.d("jsCode $jsCode")
        webView.evaluateJavascript(jsCode) { value ->
            // 处理返回的值
            LogUtils.d("evaluateJavascript>>> $value")
        }
    }

    /**
     * Builds the captcha URL from the cached baseUrl with m=reg and the current milliseconds in
     * _t, so each request URL differs. The URL goes to ShowImageCaptchaHandler on the IO
     * dispatcher.
     */
    fun requestShowImageCaptcha(){
        val baseUrl = cacheDiskUtils.getString("baseUrl")
        val captchaUrl = "$baseUrl/app-api/v/vCode?m=reg&_t=${System.currentTimeMillis()}"
        scopeNetLife(dispatcher = Dispatchers.IO) {
            ShowImageCaptchaHandler(captchaUrl, this@ContainerActivity).handle()
        }
    }

    /**
     * Can be reached from the countdown, the skip button or elsewhere, so view changes are posted
     * and window changes run on the UI thread. The receiver registration is guarded, so repeated
     * calls register it only once. With no connection, a dialog links to system settings.
     */
    internal fun hideSplashImage() {
        splashImage.post {
            splashImage.visibility = View.GONE
            remainSecond.visibility = View.GONE
        }
        this@ContainerActivity.runOnUiThread {
            // Applies a colour only if updateStatusBarColor has stored one; otherwise the splash
            // colour stays.
            statusBarColor?.let { window.statusBarColor = Color.parseColor(it) }
            ScreenUtils.setNonFullScreen(this@ContainerActivity)
        }


        if (!networkReceiverRegistered) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(networkStateReceiver, intentFilter)
            networkReceiverRegistered = true
        }
        // Refreshes isConnected so the receiver's next broadcast is compared with the current
        // state.
        isConnected = NetworkUtils.isConnected()
        LogUtils.d("NetworkUtils.isConnected ${isConnected}")
        if(!isConnected){
            XPopup.Builder(this)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm(
                    "错误",
                    "请您检查网络链接是否正常",
                    "取消",
                    "前往设置",
                    object : OnConfirmListener {
                        override fun onConfirm() {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        }
                    },
                    null,
                    false
                )
                .show()
        }
    }

    /**
     * While the splash is visible, the colour is ignored and not stored. A colour that cannot be
     * parsed is printed and leaves the previous one in place.
     */
    fun updateStatusBarColor(color:String?){
        if(color.isNullOrEmpty()){
            return
        }
        if (splashImage.visibility != View.VISIBLE){
            try {
                window.statusBarColor = Color.parseColor(color)
                statusBarColor = color
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    /**
     * Always loads the local folder URL, even if the folder did not exist at start. firstLoad is
     * reset, so onPageFinished sends the domains again, but the popup event is not sent again
     * because isShownPopupMessage stays true.
     */
    fun reload(){
        currentUrl = "file://$localPath"
        firstLoad = true
        webView.loadUrl(currentUrl)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        LogUtils.d("onResume>>>")
        if(splashImage.visibility == View.VISIBLE){
            // While the splash is visible, a lifecycle-bound coroutine waits one second before
            // each label, showing 2s, 1s and then 0s, and hides the splash after about three
            // seconds. onPause cancels it, so resuming starts again from 2.
            splashScope = scopeLife {
                var remainingSeconds = 2
                while (remainingSeconds >= 0) {
                    remainSecond.visibility = View.VISIBLE
                    delay(1000)
                    remainSecond.text = "${remainingSeconds}s"
                    remainingSeconds--
                }
                hideSplashImage()
            }
        }

    }


    override fun onPause() {
        super.onPause()
        // Same condition under which onResume created splashScope, so only a countdown that exists
        // is cancelled.
        if(splashImage.visibility == View.VISIBLE){
            splashScope.cancel()
        }
        webView.onPause()
    }

    override fun onBackPressed() {
        // Back goes through WebView history first and only leaves the activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack() // 返回上一页
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Answers the page's file chooser. A gallery result gives the single picked URI, or for
     * multiple picks the URIs from clipData; a camera result gives the captured file's URI.
     * Request code 16 carries a scanned code in the "code" extra, which is opened in
     * WebViewActivity only if it is a network URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val pFilePathCallback = mUploadMessages
        if ((requestCode == GALLERY_REQUEST_CODE) && pFilePathCallback != null) {
            var results: Array<Uri>? = null
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.data != null) {
                        results = arrayOf(data.data!!)
                    } else {
                        // requireNoNulls throws if any entry from the clip data is null.
                        results = ClipDataWrapper.clipDataToArray(data.clipData).requireNoNulls()
                    }
                    mUploadMessages?.onReceiveValue(results)
                }
            } else {
                if (pFilePathCallback != null) {
                    pFilePathCallback.onReceiveValue(null)
                }
            }
            mUploadMessages = null

        }else if(requestCode == CAMERA_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                if(mUploadMessages != null && mCapturedImageURI != null){
                    mUploadMessages?.onReceiveValue(arrayOf(mCapturedImageURI!!))
                    mUploadMessages = null

                }
            }
        }


        if (resultCode == RESULT_OK && data != null && requestCode == 16) {
            val extras = data.extras
            if (extras != null) {
                val url = extras.getString("code")
                LogUtils.d("code >>> $url")
                try {
                    if (URLUtil.isNetworkUrl(url)) {
                        val intent = Intent(this@ContainerActivity, WebViewActivity::class.java)
                        intent.putExtra("url", url)
                        startActivity(intent)
                    } else {
                        ToastUtils.showShort("无效URL，无法打开")
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("无效的二维码")
                }
            }
        }
        // Any callback still held here, such as after a cancelled capture, gets null. Callbacks
        // answered above were already cleared, so they are not called twice.
        mUploadMessages?.onReceiveValue(null)
    }


    override fun onDestroy() {
        // Cancels the update timer and unregisters the receiver before the base class tears down.
        countdownTimer?.cancel()
        if(networkReceiverRegistered){
            unregisterReceiver(networkStateReceiver)
        }
        super.onDestroy()
    }
}
