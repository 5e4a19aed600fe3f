// Stand-in for the YXing library (com.yxing), written for this project because no package
// registry reachable here serves it.
package com.yxing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.yxing.bean.ScanRect

/**
 * Starts a scan screen: `ScanCodeConfig.create(activity).setXxx(...).buidler().start(cls)` starts
 * `cls` for a result with request code 16; the scan screen answers with the scanned text in the
 * extra "code". [scanningImage] decodes a QR code (or another barcode) from a picture.
 */
class ScanCodeConfig private constructor(private val activity: Activity) {

    /** Starts [cls] (a scan screen) for a result, with request code 16. */
    fun start(cls: Class<*>) {
        activity.startActivityForResult(Intent(activity, cls), REQUEST_CODE)
    }

    /**
     * The scan screen's options. They shape the camera preview and its live decoding (frame,
     * shade, sound, scan area and mode), which this stand-in has none of, so each setter only
     * accepts its value.
     */
    class Builder internal constructor(private val activity: Activity) {
        fun setStyle(style: Int): Builder = this
        fun setPlayAudio(playAudio: Boolean): Builder = this
        fun setScanRect(scanRect: ScanRect, useDp: Boolean): Builder = this
        fun setLimitRect(limitRect: Boolean): Builder = this
        fun setScanSize(size: Int, offsetX: Int, offsetY: Int): Builder = this
        fun setShowFrame(showFrame: Boolean): Builder = this
        fun setFrameColor(frameColor: Int): Builder = this
        fun setFrameRadius(frameRadius: Int): Builder = this
        fun setFrameWith(frameWith: Int): Builder = this
        fun setFrameLength(frameLength: Int): Builder = this
        fun setShowShadow(showShadow: Boolean): Builder = this
        fun setShadeColor(shadeColor: Int): Builder = this
        fun setScanMode(scanMode: Int): Builder = this
        fun setScanDuration(scanDuration: Long): Builder = this

        /** Ends the chain (the name is the library's own spelling). */
        fun buidler(): ScanCodeConfig = ScanCodeConfig(activity)
    }

    companion object {
        private const val REQUEST_CODE = 16

        /** Pictures are scaled down until their longer side is at most this, before decoding. */
        private const val MAX_SIDE = 2048

        @JvmStatic
        fun create(activity: Activity): Builder = Builder(activity)

        /**
         * Decodes the code in the picture at [uri] (read through the activity's content
         * resolver). Returns its text, or "" when the picture can't be read or holds no code.
         */
        @JvmStatic
        fun scanningImage(activity: Activity?, uri: Uri?): String {
            if (activity == null || uri == null) return ""
            return try {
                val bytes = activity.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: return ""
                val bitmap = decodeBitmap(bytes) ?: return ""
                try {
                    decode(bitmap)
                } finally {
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                ""
            } catch (e: OutOfMemoryError) {
                ""
            }
        }

        private fun decodeBitmap(bytes: ByteArray): Bitmap? {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            var sampleSize = 1
            val longerSide = maxOf(bounds.outWidth, bounds.outHeight)
            while (longerSide / sampleSize > MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }

        private fun decode(bitmap: Bitmap): String {
            val width = bitmap.width
            val height = bitmap.height
            if (width <= 0 || height <= 0) return ""
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            val source: LuminanceSource = RGBLuminanceSource(width, height, pixels)
            val hints = mapOf(
                DecodeHintType.TRY_HARDER to true,
                DecodeHintType.CHARACTER_SET to "UTF-8"
            )
            val reader = MultiFormatReader()
            val attempts = listOf(
                BinaryBitmap(HybridBinarizer(source)),
                BinaryBitmap(GlobalHistogramBinarizer(source)),
                BinaryBitmap(HybridBinarizer(source.invert())) // light code on a dark ground
            )
            for (attempt in attempts) {
                try {
                    return reader.decode(attempt, hints).text ?: ""
                } catch (e: ReaderException) {
                    // try the next way
                } finally {
                    reader.reset()
                }
            }
            return ""
        }
    }
}
