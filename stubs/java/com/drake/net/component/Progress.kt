// Stand-in for the Net library (com.drake.net), which no package registry reachable here serves.
package com.drake.net.component

/** Progress of a download; [totalByteCount] is -1 when the server didn't say. */
class Progress(val currentByteCount: Long, val totalByteCount: Long, val finish: Boolean) {
    /** Percentage 0..100; 100 only once the download is finished. */
    fun progress(): Int = when {
        finish -> 100
        totalByteCount <= 0 -> 0
        else -> (currentByteCount * 100 / totalByteCount).toInt().coerceAtMost(99)
    }
}
