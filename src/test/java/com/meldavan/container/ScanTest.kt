/*
 * Exercises the QR scanner activity directly, and the container's handling of scan results.
 * qrImage renders real QR codes to PNG files so album picks go through actual decoding, which is
 * why the class runs with native graphics. In both paths a URL opens WebViewActivity with it as
 * the url extra, while other text toasts an invalid-URL message.
 */
package com.meldavan.container

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meldavan.container.ui.scan.ScanQRCodeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest : AppTest() {
    /**
     * Writes each cell of the 200x200 ZXing matrix as one black or white pixel into a temp PNG and
     * returns its file Uri.
     */
    private fun qrImage(text: String): Uri {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = File.createTempFile("qrcode", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun `the scanner asks for the camera, toggles the light, decodes album images and closes`() {
        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()
        // The camera permission is requested on creation, before any interaction.
        assertTrue(shadowOf(scan).lastRequestedPermission.requestedPermissions.contains("android.permission.CAMERA"))
        val light = scan.findViewById<TextView>(R.id.flashlight_text)
        click("轻触点亮", scan.window.decorView)
        assertEquals("轻触关闭", light.text)
        click("轻触关闭", scan.window.decorView)
        assertEquals("轻触点亮", light.text)
        // Each round clicks 相册, which starts a picker, then answers that picker with the generated
        // QR image as the result data.
        for ((text, opens) in listOf("http://127.0.0.1/scanned" to true, "hello" to false)) {
            click("相册", scan.window.decorView)
            shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(qrImage(text)))
            if (opens) assertEquals("http://127.0.0.1/scanned", started("WebViewActivity").getStringExtra("url"))
            else assertTrue(toasted("无效URL，无法打开"))
        }
        click("返回", scan.window.decorView)
        assertTrue(scan.isFinishing)
    }

    @Test
    fun `a scan result opens a URL in the inner browser, anything else is invalid`() {
        launch()
        for (code in listOf("http://127.0.0.1/scanned", "not a url")) {
            // Each scan result is replayed with a code extra; the URL one is checked through
            // started() and the other through the latest toast.
            bridge.scan()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
        }
        assertEquals("http://127.0.0.1/scanned", started("WebViewActivity").getStringExtra("url"))
        assertTrue(toasted("无效URL，无法打开"))
    }
}
