package com.meldavan.container

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import backend.Backend
import com.meldavan.container.ui.web.WebViewActivity
import host.Events
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class BridgeTest : AppTest() {
    /**
     * Fetches a captcha first so the activity holds the registration cookie that Backend.captchaOf
     * reads the code from; with wrongCaptcha a fixed string is sent instead of that code.
     */
    private fun register(account: String, wrongCaptcha: Boolean = false): String {
        Events.lines.clear()
        bridge.requireNewCaptcha()
        until { event("show-image-captcha") != null }
        val code = if (wrongCaptcha) "----" else Backend.captchaOf(activity.cookieReg)
        bridge.userRegister("""{"account":"$account","password":"pw1","companyCode":"tiesp","vCode":"$code"}""")
        until { event("user-register-result") != null }
        return event("user-register-result")!!
    }

    /**
     * Same round trip as register, with remember set and an empty validation code; returns the raw
     * user-login-result line.
     */
    private fun login(account: String, password: String): String {
        Events.lines.clear()
        bridge.userLogin("""{"account":"$account","password":"$password","remember":true,"valiCode":"","companyCode":"tiesp"}""")
        until { event("user-login-result") != null }
        return event("user-login-result")!!
    }

    /** Calls the bridge as the page does, on a thread of its own. */
    private fun onBridgeThread(call: () -> Unit) = thread { call() }.join()

    @Test
    fun `userLogin answers the page, failed with the server's message for a wrong password`() {
        launchReady()
        register("login-user")
        // The result sits as a string inside the event line, so its JSON quotes appear escaped as
        // backslash-quote, and the assertions match that escaped form.
        assertTrue(login("login-user", "pw1").contains("\\\"status\\\":\\\"success\\\""))
        val failed = login("login-user", "wrong")
        assertTrue(failed.contains("\\\"status\\\":\\\"failed\\\"") && failed.contains("账号或密码错误"))
    }

    @Test
    fun `userRegister answers the page with the token, failed for a wrong captcha or a taken account`() {
        launchReady()
        val ok = register("register-user")
        // The token must be at least eight word characters, matched through the same escaped
        // quoting.
        assertTrue(ok.contains("\\\"status\\\":\\\"success\\\"") && Regex("token\\\\\":\\\\\"\\w{8,}").containsMatchIn(ok))
        assertTrue(register("another-user", wrongCaptcha = true).contains("验证码错误"))
        // register-user already exists from the first call, so a correct captcha still fails, this
        // time with the account-taken message.
        assertTrue(register("register-user").contains("账号已存在"))
    }

    @Test
    fun `requireNewCaptcha keeps the session cookies and shows the image`() {
        launchReady()
        bridge.requireNewCaptcha()
        until { event("show-image-captcha") != null }
        assertTrue(event("show-image-captcha")!!.contains("data:image/jpeg;base64,/9j/"))
        // After the first captcha the stored cookie carries both the session and the captcha key,
        // and the session cookie is also written into the page's document.cookie.
        assertTrue(activity.cookieReg.startsWith("SESSION=") && activity.cookieReg.contains("captcha_key="))
        assertTrue(Events.has("JS document.cookie = \"SESSION="))
        // A local server that sets only SESSION shows that cookieReg becomes that response's
        // cookie as sent. The test waits for two events because earlier lines were not cleared.
        cache.put("baseUrl", serve(200, "jpeg"))
        bridge.requireNewCaptcha()
        until { events("show-image-captcha").size == 2 }
        assertEquals("SESSION=only; Path=/", activity.cookieReg)
    }

    @Test
    fun `login and register answer the page failed when the server answers no JSON or is not there`() {
        launchReady()
        // One base answers 502 with a non-JSON body; the other is port 9, where the test expects
        // no listener. Each must yield a failed result for both calls.
        for (base in listOf(serve(502, "Bad Gateway"), "http://127.0.0.1:9")) {
            cache.put("baseUrl", base)
            assertTrue(login("x", "pw1").contains("\\\"status\\\":\\\"failed\\\""))
            Events.lines.clear()
            bridge.userRegister("""{"account":"x","password":"pw1","companyCode":"tiesp","vCode":"AB12"}""")
            until { event("user-register-result")?.contains("\\\"status\\\":\\\"failed\\\"") == true }
        }
    }

    @Test
    fun `update adds its timestamp to the URL's query and shows the server's error message or the failure`() {
        launch()
        cache.put("update_api", "http://127.0.0.1/missing")
        bridge.update()
        until { toasted("not found") }
        // This URL already has a query, so the timestamp is joined with &. The single recorded
        // request shows one call, with _t last.
        cache.put("update_api", serve(502, "Bad Gateway") + "/gov/api/download?cate_id=33&update_method=2")
        bridge.update()
        until { toasted("HTTP 502") }
        assertTrue(requests.single().matches(Regex(".*update_method=2&_t=\\d+")))
        // With nothing listening, the toast carries the connection failure, whose text names the
        // host and port.
        cache.put("update_api", "http://127.0.0.1:9/")
        bridge.update()
        until { toasted("127.0.0.1:9") }
    }

    @Test
    fun `hotUpdate installs a newer release, then update finds it current`() {
        // hotUpdate unpacks the release under filesDir/h5_tiesp and loads its index.html. The
        // cached version becomes 539, which update then reports as current, shown as v5.3.9.
        launch()
        bridge.hotUpdate()
        until { shadowOf(activity.webView).lastLoadedUrl == "file://" + File(activity.filesDir, "h5_tiesp/index.html").absolutePath }
        assertEquals("539", cache.getString("version"))
        bridge.update()
        until { toasted("当前为最新版本:v5.3.9") }
    }

    @Test
    fun `the inner browser shows the URL in landscape with a floating back button`() {
        launch()
        // The landscape flag passes through as the isLandscape extra; the default of true means a
        // missing extra would fail.
        bridge.openThirdPartyGame("http://127.0.0.1/game", false)
        assertEquals(false, app.nextStartedActivity.getBooleanExtra("isLandscape", true))
        bridge.openInnerBrowser("http://127.0.0.1/page", true)
        val intent = app.nextStartedActivity
        val browser = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = browser.findViewById<android.webkit.WebView>(R.id.web_view)
        assertEquals("http://127.0.0.1/page", shadowOf(webView).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.requestedOrientation)
        assertTrue(browser.floatButton.parent != null)
        // With page history, the floating button labelled 返回 goes back one page; without history,
        // the same button finishes the activity.
        shadowOf(webView).setCanGoBack(true)
        click("返回", browser.window.decorView)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        browser.floatButton.performClick()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun `openSystemBrowser sends a VIEW intent`() {
        launch()
        bridge.openSystemBrowser("https://example.org/")
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/", intent.action to intent.dataString)
    }

    @Test
    fun `clearCache empties cacheDir`() {
        launch()
        val file = File(activity.cacheDir, "junk").apply { writeText("x") }
        bridge.clearCache()
        assertTrue(!file.exists() && toasted("缓存已清理"))
    }

    @Test
    fun `status bar colour, light mode, full screen and rotation`() {
        launch()
        // While the splash is visible the colour is not applied. After the splash hides, a valid
        // colour sticks and an unparseable one leaves it unchanged.
        bridge.statusBarColor("#112233")
        assertNotEquals(Color.parseColor("#112233"), activity.window.statusBarColor)
        activity.hideSplashImage()
        until { activity.findViewById<View>(R.id.splash).visibility == View.GONE }
        bridge.statusBarColor("#112233")
        bridge.statusBarColor("not a colour")
        assertEquals(Color.parseColor("#112233"), activity.window.statusBarColor)
        bridge.setStatusBarLightMode(false)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        val flags = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN
        bridge.fullScreen()
        assertNotEquals(flags, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        bridge.rotate(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun `openWx and openAlipay launch the app when installed, else say so`() {
        launch()
        // With no package installed, openWx toasts. Once the second package is installed,
        // openAlipay starts that exact component.
        bridge.openWx()
        assertTrue(toasted("抱歉，未安装微信"))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        bridge.openAlipay()
        assertEquals(ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin"), app.nextStartedActivity.component)
    }

    @Test
    fun `saveToAlbum saves the image`() {
        launch()
        val image = File(activity.cacheDir, "qr.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Called off the main thread as the page would call it; the result is awaited as a toast.
        onBridgeThread { bridge.saveToAlbum(image.absolutePath) }
        until { toasted("已保存") }
    }

    @Test
    fun `finish and back close the activity, refresh reloads`() {
        launch()
        // A refresh from another thread does not reload at once; the reload happens only when the
        // main looper runs, which until drives.
        onBridgeThread { bridge.refresh() }
        assertEquals(0, shadowOf(activity.webView).reloadInvocations)
        until { shadowOf(activity.webView).reloadInvocations == 1 }
        bridge.back()
        assertTrue(activity.isFinishing)
        launch().also { bridge.finish() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `scan opens the scanner and hideSplash hides the splash`() {
        launch()
        // The scanner is started for a result with request code 16; ScanTest replays results to
        // that request.
        bridge.scan()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(16 to "com.meldavan.container.ui.scan.ScanQRCodeActivity", scan.requestCode to scan.intent.component!!.className)
        bridge.hideSplash()
        until { activity.findViewById<View>(R.id.splash).visibility == View.GONE }
    }
}
