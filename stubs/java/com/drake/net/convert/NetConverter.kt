// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.convert

import com.drake.net.component.Progress
import com.drake.net.exception.ConvertException
import com.drake.net.exception.ResponseException
import com.drake.net.request.BaseRequest
import java.io.File
import java.lang.reflect.Type
import okhttp3.Response

interface NetConverter {
    fun <R> onConvert(succeed: Type, response: Response): R?

    companion object {
        /**
         * String, ByteArray, okhttp3.Response (body unread) and File (downloaded). Non-2xx answers throw
         * ResponseException (tag = body); other types throw ConvertException.
         */
        @JvmField
        val DEFAULT: NetConverter = object : NetConverter {
            @Suppress("UNCHECKED_CAST")
            override fun <R> onConvert(succeed: Type, response: Response): R? {
                if (succeed == Response::class.java) return response as R
                if (succeed != String::class.java && succeed != ByteArray::class.java && succeed != File::class.java) {
                    throw ConvertException(response, "The default converter does not handle $succeed")
                }
                if (!response.isSuccessful) throw ResponseException(response, tag = response.body?.string())
                return when (succeed) {
                    String::class.java -> response.body?.string()
                    ByteArray::class.java -> response.body?.bytes()
                    else -> download(response)
                } as R
            }
        }
    }
}

/** Writes the body into the request's download folder, telling the listeners each new percentage. */
private fun download(response: Response): File {
    val request = checkNotNull(response.request.tag(BaseRequest::class.java)) { "Not a Net request" }
    val dir = request.downloadDir.apply { mkdirs() }
    val name = request.downloadFileName ?: response.request.url.pathSegments.last()
    var file = File(dir, name)
    if (request.downloadConflictRename) {
        val base = name.substringBeforeLast('.')
        val extension = name.substring(base.length)
        var i = 1
        while (file.exists()) file = File(dir, "$base(${i++})$extension")
    }
    val body = response.body!!
    val total = body.contentLength()
    var current = 0L
    var lastPercent = -1
    try {
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    current += read
                    val progress = Progress(current, total, false)
                    if (progress.progress() != lastPercent) request.downloadListeners.forEach { it.onProgress(progress) }
                    lastPercent = progress.progress()
                }
            }
        }
    } catch (e: Exception) {
        file.delete() // no partial file is left looking complete
        throw e
    }
    request.downloadListeners.forEach { it.onProgress(Progress(current, total, true)) }
    return file
}
