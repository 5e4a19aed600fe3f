package com.meldavan.container

import android.content.Intent
import android.os.Looper
import android.view.View
import com.meldavan.container.ui.dialog.versions.VersionsUpdateDialogFragment
import com.meldavan.container.ui.dialog.versions.showVersionsUpdateDialog
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdateDialogTest : AppTest() {
    private fun shownDialog(): VersionsUpdateDialogFragment {
        launch()
        until { updateDialogs() == 1 }
        return frontDialog()
    }

    private fun frontDialog() = activity.supportFragmentManager.fragments.filterIsInstance<VersionsUpdateDialogFragment>().last()

    @Test
    fun `the dialog shows the release, × closes it and it comes back after 12 h`() {
        shownDialog()
        assertTrue(dialogs().any { it.contains("发现新版本 5.3.9") && it.contains("v5.3.9") && it.contains("注册与登录流程优化") })
        click("×")
        assertEquals(0, updateDialogs())
        // Virtual main-looper time skips the 12 hours, and until then runs in real time until the
        // dialog is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12))
        until { updateDialogs() == 1 }
    }

    @Test
    fun `a forced release hides × and 退出 exits`() {
        val bean = shownDialog().binding.bean!!
        // With is_force = 1 the × control is gone and 退出 calls onExitAppListener.
        activity.showVersionsUpdateDialog(bean.copy(is_force = 1)) {}
        until { updateDialogs() == 2 }
        val forced = frontDialog()
        assertEquals(View.GONE, forced.binding.dismiss.visibility)
        var exited = false
        forced.onExitAppListener = { exited = true }
        forced.binding.exit.performClick()
        assertTrue(exited)
    }

    @Test
    fun `更新 downloads and unzips the release and reloads the page from filesDir`() {
        shownDialog()
        click("更新")
        val page = File(activity.filesDir, "h5_tiesp/index.html")
        until { shadowOf(activity.webView).lastLoadedUrl == "file://" + page.absolutePath }
        assertTrue(page.readText().contains("5.3.9"))
        assertEquals("539", cache.getString("version"))
        assertEquals(0, updateDialogs())
    }

    @Test
    fun `更新 installs the APK instead when the zip can't be downloaded`() {
        val bean = shownDialog().binding.bean!!
        File(activity.filesDir, "v539.apk").writeText("apk")
        activity.showVersionsUpdateDialog(bean.copy(download = "missing.zip", download_url = "http://127.0.0.1/v539.apk")) {}
        until { updateDialogs() == 2 }
        frontDialog().binding.update.performClick()
        until { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(app.nextStartedActivity.dataString!!.endsWith("v539.apk"))
    }
}
