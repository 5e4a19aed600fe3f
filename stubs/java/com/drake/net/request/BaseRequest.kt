// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.request

import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.interfaces.ProgressListener
import java.io.File
import kotlin.reflect.KType
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Only GET exists in this stub, while Net's Method also lists POST, PUT, DELETE and other verbs.
 */
enum class Method { GET }

/** One request on top of an OkHttp builder; the built Request carries it as its BaseRequest tag. */
abstract class BaseRequest {
    internal var url = NetConfig.host
    internal var group: Any? = null
    internal var downloadDir = File(System.getProperty("java.io.tmpdir"))
    internal var downloadFileName: String? = null
    internal var downloadConflictRename = false
    internal val downloadListeners = ArrayList<ProgressListener>()

    var method = Method.GET
    var okHttpRequest: Request.Builder = Request.Builder()
    var okHttpClient: OkHttpClient = NetConfig.okHttpClient
    var converter: NetConverter = NetConfig.converter

    /** An absolute http(s) URL is used as is; anything else is appended to NetConfig.host. */
    fun setPath(path: String?) {
        val p = path.orEmpty()
        url = if (p.startsWith("http://", true) || p.startsWith("https://", true)) p
        else NetConfig.host.trimEnd('/') + "/" + p.trimStart('/')
    }

    fun setGroup(id: Any?) {
        group = id
    }

    /** Plain OkHttp tag (Request.tag()). */
    fun tag(tag: Any?) {
        okHttpRequest.tag(tag)
    }

    fun setDownloadDir(dir: File) {
        downloadDir = dir
    }

    /** Name of the downloaded file; else the last segment of the URL path. */
    fun setDownloadFileName(name: String?) {
        downloadFileName = name
    }

    /** true: a taken name becomes name(1).ext, name(2).ext...; false: the file is replaced. */
    fun setDownloadFileNameConflict(enabled: Boolean = true) {
        downloadConflictRename = enabled
    }

    fun addDownloadListener(listener: ProgressListener) {
        downloadListeners.add(listener)
    }

    fun buildRequest(): Request =
        okHttpRequest.method(method.name, null).url(url).tag(BaseRequest::class.java, this).build()
}

/** A request whose parameters all go in the URL (GET). */
open class UrlRequest : BaseRequest()

/** Records the type the response is converted to. */
fun Request.Builder.setKType(type: KType): Request.Builder = tag(KType::class.java, type)

/** Converter of the request that built this one, else NetConfig.converter. */
fun Request.converter(): NetConverter = tag(BaseRequest::class.java)?.converter ?: NetConfig.converter
