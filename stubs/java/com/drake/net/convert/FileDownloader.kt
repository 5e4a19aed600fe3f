// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.convert

import com.drake.net.NetConfig
import com.drake.net.NetLog
import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import com.drake.net.request.DownloadSettings
import com.drake.net.request.downloadSettings
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import okhttp3.Response

/** Writes a response body into the download folder of its request, reporting progress. */
internal object FileDownloader {

    private const val BUFFER_SIZE = 8 * 1024
    private const val TEMP_SUFFIX = ".net-download"

    fun download(response: Response): File {
        val settings = response.request.downloadSettings() ?: DownloadSettings()
        val dir = settings.dir
            ?: NetConfig.app?.filesDir
            ?: File(System.getProperty("java.io.tmpdir") ?: ".")
        if (!dir.isDirectory && !dir.mkdirs() && !dir.isDirectory) {
            throw IOException("Cannot create the download folder $dir")
        }
        val name = fileName(settings, response)
        val target = if (settings.conflictRename) freeName(dir, name) else File(dir, name)
        // Written under a temporary name first so that an interrupted download never looks complete.
        val temp = File(dir, target.name + TEMP_SUFFIX)
        val body = response.body ?: throw IOException("The response has no body")
        val listeners = settings.listeners
        val start = System.currentTimeMillis()
        try {
            body.use {
                val total = it.contentLength()
                var current = 0L
                it.byteStream().use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            current += read
                            if (listeners.isNotEmpty()) notify(listeners, Progress(current, total, start, false), false)
                        }
                    }
                }
                if (total >= 0 && current != total) {
                    throw IOException("Incomplete download: $current of $total bytes")
                }
            }
            if (target.exists() && !target.delete()) throw IOException("Cannot replace $target")
            if (!temp.renameTo(target)) {
                temp.copyTo(target, overwrite = true)
                temp.delete()
            }
        } catch (e: Throwable) {
            temp.delete()
            throw e
        }
        if (listeners.isNotEmpty()) {
            notify(listeners, Progress(target.length(), target.length(), start, true), true)
        }
        return target
    }

    private fun notify(listeners: List<ProgressListener>, progress: Progress, force: Boolean) {
        val now = System.currentTimeMillis()
        for (listener in listeners) {
            if (!force && now - listener.lastNotifyTime < listener.interval) continue
            listener.lastNotifyTime = now
            try {
                listener.onProgress(progress)
            } catch (e: Exception) {
                // A failing (e.g. UI) listener does not abort the download.
                NetLog.e("Download progress listener failed", e)
            }
        }
    }

    private fun fileName(settings: DownloadSettings, response: Response): String {
        return sanitize(settings.fileName)
            ?: sanitize(contentDispositionName(response.header("Content-Disposition")))
            ?: sanitize(response.request.url.pathSegments.lastOrNull())
            ?: "download"
    }

    /** File name of a Content-Disposition header: filename*= (RFC 5987) first, then filename=. */
    private fun contentDispositionName(header: String?): String? {
        if (header.isNullOrBlank()) return null
        Regex("""filename\*\s*=\s*([^']*)'[^']*'([^;]+)""", RegexOption.IGNORE_CASE).find(header)?.let { match ->
            val charset = match.groupValues[1].trim().ifEmpty { "UTF-8" }
            val encoded = match.groupValues[2].trim().trim('"').replace("+", "%2B")
            try {
                return URLDecoder.decode(encoded, charset)
            } catch (e: Exception) {
                // fall through to the plain filename parameter
            }
        }
        Regex("""filename\s*=\s*"([^"]*)"""", RegexOption.IGNORE_CASE).find(header)?.let { return it.groupValues[1] }
        Regex("""filename\s*=\s*([^;]+)""", RegexOption.IGNORE_CASE).find(header)?.let { return it.groupValues[1].trim() }
        return null
    }

    private fun sanitize(name: String?): String? {
        val cleaned = name?.substringAfterLast('/')?.substringAfterLast('\\')?.trim() ?: return null
        return if (cleaned.isEmpty() || cleaned == "." || cleaned == "..") null else cleaned
    }

    /** [name] in [dir], or name(1).ext, name(2).ext... when it is taken. */
    private fun freeName(dir: File, name: String): File {
        var file = File(dir, name)
        if (!file.exists()) return file
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val ext = if (dot > 0) name.substring(dot) else ""
        var i = 1
        while (file.exists()) {
            file = File(dir, "$base($i)$ext")
            i++
        }
        return file
    }
}
