// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.interfaces

import com.drake.net.component.Progress

/**
 * Download progress listener. [onProgress] is called on the downloading thread at most once
 * per [interval] milliseconds, and always once at the end with progress() == 100.
 */
abstract class ProgressListener(var interval: Long = 500) {

    /** Time (System.currentTimeMillis) of the last call to [onProgress]. */
    @Volatile
    var lastNotifyTime: Long = 0L

    abstract fun onProgress(p: Progress)
}
