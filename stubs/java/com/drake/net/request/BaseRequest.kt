// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.request

import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.interfaces.ProgressListener
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

/** Describes one request: its URL, method, tags and download settings, on top of an OkHttp builder. */
abstract class BaseRequest {

    /** Full URL of the request (see [setPath]). */
    var url: String = NetConfig.host
        protected set

    /** HTTP method. */
    open var method: Method = Method.GET

    /** The OkHttp builder the request is built from; headers and tags may be added to it directly. */
    open var okHttpRequest: Request.Builder = Request.Builder()

    /** Client that executes the request. */
    open var okHttpClient: OkHttpClient = NetConfig.okHttpClient

    /** Converter of the response; NetConfig.converter unless set. */
    open var converter: NetConverter = NetConfig.converter

    internal val download = DownloadSettings()

    /** An absolute http(s) URL is used as is; anything else is appended to NetConfig.host with one '/'. */
    open fun setPath(path: String?) {
        val p = path.orEmpty().trim()
        url = if (p.startsWith("http://", ignoreCase = true) || p.startsWith("https://", ignoreCase = true)) {
            p
        } else {
            val host = NetConfig.host.trim()
            when {
                p.isEmpty() -> host
                host.isEmpty() -> p
                else -> host.trimEnd('/') + "/" + p.trimStart('/')
            }
        }
    }

    /** Group of the request (kept as a request tag). */
    open fun setGroup(id: Any?) {
        okHttpRequest.tag(NetTag.Group::class.java, id?.let { NetTag.Group(it) })
    }

    /** Plain OkHttp tag of the request (Request.tag()). */
    open fun tag(tag: Any?) {
        okHttpRequest.tag(tag)
    }

    /** Folder the downloaded file is written to. */
    open fun setDownloadDir(dir: File) {
        download.dir = dir
    }

    open fun setDownloadDir(dir: String) {
        download.dir = File(dir)
    }

    /** Name of the downloaded file; else the Content-Disposition file name, else the URL's last segment. */
    open fun setDownloadFileName(name: String?) {
        download.fileName = name
    }

    /** true: an existing file of the same name is kept and the new one gets "(1)", "(2)"...; false: it is replaced. */
    open fun setDownloadFileNameConflict(enabled: Boolean = true) {
        download.conflictRename = enabled
    }

    /** Listener of the download progress (called on the downloading thread). */
    open fun addDownloadListener(listener: ProgressListener) {
        download.listeners.add(listener)
    }

    /** Builds the OkHttp request, carrying converter and download settings as tags. */
    open fun buildRequest(): Request {
        return okHttpRequest
            .method(method.name, null)
            .url(url)
            .tag(NetTag.Converter::class.java, NetTag.Converter(converter))
            .tag(DownloadSettings::class.java, download)
            .build()
    }
}
