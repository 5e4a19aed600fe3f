// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net

import android.util.Log

/** Logging that falls back to stderr where android.util.Log isn't usable (plain JVM). */
internal object NetLog {
    const val TAG = "NET_LOG"

    fun d(message: String) {
        try {
            Log.d(TAG, message)
        } catch (t: Throwable) {
            System.err.println("D/$TAG: $message")
        }
    }

    fun e(message: String, error: Throwable? = null) {
        try {
            Log.e(TAG, message, error)
        } catch (t: Throwable) {
            System.err.println("E/$TAG: $message")
            error?.printStackTrace()
        }
    }
}
