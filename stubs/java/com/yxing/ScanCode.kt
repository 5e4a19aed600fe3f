// Stand-in for YXing (com.yxing), which no package registry reachable here serves.
package com.yxing

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.yxing.bean.ScanRect

/** Base of the scan screen. The camera is a device: no preview, the torch is only a state. */
abstract class ScanCodeActivity : AppCompatActivity() {
    private var flashOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
    }

    open fun initData() {}

    abstract fun getLayoutId(): Int

    fun setFlashStatus(open: Boolean) {
        flashOpen = open
    }
}

class ScanCodeConfig private constructor(private val activity: Activity) {

    /** Starts the scan screen [cls] for a result, request code 16. */
    fun start(cls: Class<*>) {
        activity.startActivityForResult(Intent(activity, cls), 16)
    }

    /** Options of the camera preview, which there is none of. */
    class Builder internal constructor(private val activity: Activity) {
        fun setStyle(style: Int) = this
        fun setPlayAudio(playAudio: Boolean) = this
        fun setScanRect(scanRect: ScanRect, useDp: Boolean) = this
        fun setLimitRect(limitRect: Boolean) = this
        fun setScanSize(size: Int, offsetX: Int, offsetY: Int) = this
        fun setShowFrame(showFrame: Boolean) = this
        fun setFrameColor(frameColor: Int) = this
        fun setFrameRadius(frameRadius: Int) = this
        fun setFrameWith(frameWith: Int) = this
        fun setFrameLength(frameLength: Int) = this
        fun setShowShadow(showShadow: Boolean) = this
        fun setShadeColor(shadeColor: Int) = this
        fun setScanMode(scanMode: Int) = this
        fun setScanDuration(scanDuration: Long) = this

        fun buidler() = ScanCodeConfig(activity)
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = Builder(activity)

        /** Text of the code in the picture at [uri], or "" when it can't be read or holds none. */
        @JvmStatic
        fun scanningImage(activity: Activity?, uri: Uri?): String {
            if (activity == null || uri == null) return ""
            return try {
                val bytes = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
                val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints).text
            } catch (e: Exception) {
                ""
            }
        }
    }
}
