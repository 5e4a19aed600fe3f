// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.component

/** A snapshot of a download's progress. */
class Progress(
    /** Bytes received so far. */
    val currentByteCount: Long,
    /** Total bytes, or -1 when the server didn't say. */
    val totalByteCount: Long,
    /** Time the transfer started (System.currentTimeMillis). */
    val startTime: Long,
    /** Whether the transfer is complete (the file is in place). */
    val finish: Boolean
) {
    /** Percentage 0..100; 100 only once the transfer is finished. */
    fun progress(): Int = when {
        finish -> 100
        totalByteCount <= 0 -> 0
        else -> (currentByteCount * 100 / totalByteCount).toInt().coerceIn(0, 99)
    }

    override fun toString(): String =
        "Progress(current=$currentByteCount, total=$totalByteCount, progress=${progress()}%, finish=$finish)"
}
