// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.request

import com.drake.net.NetConfig
import com.drake.net.convert.NetConverter
import com.drake.net.interfaces.ProgressListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KType
import okhttp3.Request

/** Wrappers under which Net's values are stored as OkHttp request tags. */
internal class NetTag {
    class Group(val value: Any)
    class Converter(val value: NetConverter)
    class RequestKType(val value: KType)
}

/** Download settings of a request (a request tag read by the default converter). */
internal class DownloadSettings {
    @Volatile
    var dir: File? = null

    @Volatile
    var fileName: String? = null

    @Volatile
    var conflictRename: Boolean = false
    val listeners = CopyOnWriteArrayList<ProgressListener>()
}

/** Records the type the response is converted to. */
fun Request.Builder.setKType(type: KType): Request.Builder =
    tag(NetTag.RequestKType::class.java, NetTag.RequestKType(type))

/** Type recorded with [setKType], if any. */
fun Request.kType(): KType? = tag(NetTag.RequestKType::class.java)?.value

/** Converter of this request: its own converter tag, else NetConfig.converter. */
fun Request.converter(): NetConverter = tag(NetTag.Converter::class.java)?.value ?: NetConfig.converter

/** Group set with BaseRequest.setGroup, if any. */
fun Request.group(): Any? = tag(NetTag.Group::class.java)?.value

internal fun Request.downloadSettings(): DownloadSettings? = tag(DownloadSettings::class.java)
