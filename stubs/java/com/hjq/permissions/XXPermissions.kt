// Stand-in for XXPermissions (com.hjq.permissions), which no package registry reachable here serves.
package com.hjq.permissions

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.UUID

object Permission {
    const val CAMERA = "android.permission.CAMERA"
    const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
}

/** XXPermissions.with(context).permission(a, b).request(callback) */
class XXPermissions private constructor(private val context: Context) {
    private val permissions = ArrayList<String>()

    fun permission(vararg permissions: String): XXPermissions = apply { this.permissions += permissions }

    /** Granted ones are reported at once; the others are asked of the user through the activity's result registry. */
    fun request(callback: OnPermissionCallback) {
        val (granted, missing) = permissions.partition {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(granted, true)
            return
        }
        var activity = context
        while (activity !is ComponentActivity) activity = (activity as ContextWrapper).baseContext
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // The stub asks through the activity's result registry, so the context has to wrap a
        // ComponentActivity; XXPermissions itself asks through a hidden fragment that it adds to
        // the activity.
        launcher = activity.activityResultRegistry.register("XXPermissions#" + UUID.randomUUID(), RequestMultiplePermissions()) { result ->
            launcher.unregister()
            val (nowGranted, refused) = missing.partition { result[it] == true }
            if (granted.isNotEmpty() || nowGranted.isNotEmpty()) callback.onGranted(granted + nowGranted, refused.isEmpty())
            if (refused.isNotEmpty()) {
                // no answer at all means the request was interrupted, not refused for good
                val doNotAskAgain = refused.any { result[it] != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                callback.onDenied(refused, doNotAskAgain)
            }
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = XXPermissions(context)
    }
}
