/*
 * Checks the container WebView's clients: the file chooser in the chrome client, download and
 * long-press handling, URL overriding and back navigation. choose drives onShowFileChooser with a
 * callback storing into chosen, and answer replays a result to the picker it started.
 * ClipDataWrapper is tested on its own.
 */
package com.meldavan.container

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebView
import com.meldavan.container.ui.ClipDataWrapper
import com.meldavan.container.ui.web.WebViewActivity
import host.fileInput
import host.installCamera
import host.navigation
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

class WebViewTest : AppTest() {
    private var chosen: Array<Uri>? = null

    /**
     * Resets chosen to an empty array so a later null can only come from the callback, then idles
     * the looper so the picker intent is started.
     */
    private fun choose(capture: Boolean) {
        chosen = emptyArray()
        shadowOf(activity.webView).webChromeClient.onShowFileChooser(activity.webView, ValueCallback { chosen = it }, fileInput(capture))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers the newest intent started for a result, whichever chooser path launched it.
     */
    private fun answer(resultCode: Int, data: Intent?) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)

    @Test
    fun `the file chooser returns the pick, all of a multiple pick, the camera photo, or null on cancel`() {
        launch()
        val a = Uri.parse("content://media/1")
        val b = Uri.parse("content://media/2")
        choose(false)
        val pick = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI to "image/*", pick.data to pick.type)
        answer(Activity.RESULT_OK, Intent().setData(a))
        assertArrayEquals(arrayOf(a), chosen)
        choose(false)
        // A multiple pick arrives as ClipData, and every item's Uri is passed back in order.
        answer(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } })
        assertArrayEquals(arrayOf(a, b), chosen)
        choose(false)
        answer(Activity.RESULT_CANCELED, null)
        assertNull(chosen)
        // With camera permission and a camera activity installed, a capture input returns the
        // photo through the app's FileProvider authority even though the result intent is null.
        app.grantPermissions(Manifest.permission.CAMERA)
        installCamera(activity)
        choose(true)
        answer(Activity.RESULT_OK, null)
        assertTrue(chosen!!.single().toString().startsWith("content://com.tiesp.container.fileprovider/"))
        // With activity checking on, the picker cannot be started, and the chooser answers null.
        app.checkActivities(true)
        choose(false)
        assertNull(chosen)
    }

    @Test
    fun `empty clip items become Uri EMPTY`() {
        // A text-only item has no Uri, so Uri.EMPTY takes its place; null ClipData gives an empty
        // array.
        assertArrayEquals(arrayOf(Uri.EMPTY), ClipDataWrapper.clipDataToArray(ClipData.newPlainText("", "text")))
        assertEquals(0, ClipDataWrapper.clipDataToArray(null).size)
    }

    @Test
    fun `a data image download is saved to the album, another opens a VIEW intent`() {
        launch()
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val listener = shadowOf(activity.webView).downloadListener
        // With media permissions granted, a data URI image is decoded and saved; a zip URL is
        // handed to a VIEW intent instead.
        listener.onDownloadStart("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "", "", "image/png", 0)
        until { toasted("图片保存成功") }
        listener.onDownloadStart("http://127.0.0.1/h5_tiesp.zip", "", "", "application/zip", 0)
        assertEquals("http://127.0.0.1/h5_tiesp.zip", app.nextStartedActivity.dataString)
        // With activity checking on, the blob URL call must return without throwing.
        app.checkActivities(true)
        listener.onDownloadStart("blob:http://127.0.0.1/x", "", "", "image/png", 0)
    }

    @Test
    fun `a long press saves an image after asking, and copies a link`() {
        launch()
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/"))
        shadowOf(activity.webView).onLongClickListener.onLongClick(activity.webView)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.org/", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(toasted("复制成功"))
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/app-api/v/vCode?m=reg"))
        shadowOf(activity.webView).onLongClickListener.onLongClick(activity.webView)
        until { dialogs().any { it.contains("是否保存当前图片？") } }
        click("保存")
        until { toasted("图片保存成功") }
    }

    @Test
    fun `http links open the browser, tel and mailto open the dialer and messaging`() {
        launch()
        // In the container, an https navigation returns true and goes out as a VIEW intent; in
        // WebViewActivity, tel and mailto become dial and sendto intents.
        assertTrue(shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, navigation("https://example.org/")))
        assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)
        val browser = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "http://127.0.0.1/")).setup().get()
        val webView = browser.findViewById<WebView>(R.id.web_view)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "tel:10086")
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mailto:a@example.org")
        assertEquals(Intent.ACTION_SENDTO, app.nextStartedActivity.action)
    }

    @Test
    fun `back goes back in the page history, else closes`() {
        launch()
        shadowOf(activity.webView).setCanGoBack(true)
        // Back uses the page history first and finishes the activity only when there is none.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        shadowOf(activity.webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
