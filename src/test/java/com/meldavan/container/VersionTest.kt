package com.meldavan.container

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import backend.Backend
import com.meldavan.container.ui.ContainerViewModel
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class VersionTest : AppTest() {
    private val refused = "http://127.0.0.1:1/gov/api/download"

    @Test
    fun `the version check caches the release and opens the update dialog for a newer one`() {
        launch()
        until { updateDialogs() == 1 }
        assertEquals("http://127.0.0.1/", cache.getString("h5_api"))
        assertEquals("http://127.0.0.1/gov/api/backup", cache.getString("backup_api"))
        assertEquals("http://127.0.0.1/chat", cache.getString("chat_api"))
        assertEquals("http://127.0.0.1/chat-img", cache.getString("img_api"))
    }

    @Test
    fun `a release not newer than the local version opens no dialog`() {
        cache.put("version", "539")
        launch()
        until { cache.getString("chat_api") != null }
        until { cache.getString("baseUrl") != null }
        assertEquals(0, updateDialogs())
    }

    @Test
    fun `a refused version check asks for the network permission and opens Settings`() {
        cache.put("update_api", refused)
        launch()
        until { dialogs().any { it.contains("请您检查对该应用访问的网络权限") } }
        click("前往设置")
        assertEquals(Settings.ACTION_SETTINGS, app.nextStartedActivity.action)
    }

    @Test
    fun `a timed out backup check offers a retry that checks again`() {
        // A socket that listens but never answers lets the backup request time out instead of
        // being refused.
        val silent = ServerSocket(0)
        cache.put("update_api", refused)
        cache.put("backup_api", "http://127.0.0.1:${silent.localPort}/backup")
        launch()
        until { dialogs().any { it.contains("连接超时") } }
        // Retrying re-runs the check, which is refused again and adds another permission dialog,
        // so the count must grow.
        val refusals = dialogs().count { it.contains("网络权限") }
        click("重试")
        until { dialogs().count { it.contains("网络权限") } > refusals }
        silent.close()
    }

    @Test
    fun `the first alive domain becomes baseUrl and the page gets it`() {
        val data = File("target/dead-first").apply { File("stubs/backend/data").copyRecursively(this, true) }
        data.resolve("release.properties").appendText("\nh5_api=http://127.0.0.1:9/,http://127.0.0.1/\n")
        Backend.stop()
        System.setProperty("backend.data", data.path)
        try {
            Backend.start(80)
            launch()
            until { event("set-base-domain")?.contains("\"apiUrl\":\"http://127.0.0.1\"") == true }
            assertEquals("http://127.0.0.1", cache.getString("baseUrl"))
            assertFalse(dialogs().any { it.contains("当前线路可能存在屏蔽") })
        } finally {
            Backend.stop()
            System.clearProperty("backend.data")
        }
    }

    @Test
    fun `no alive domain shows the blocked popup and 确定 closes the app`() {
        cache.put("update_api", refused)
        launch()
        until { dialogs().any { it.contains("当前线路可能存在屏蔽") } }
        click("确定")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `bare IP hosts are probed over http and domain names over https`() {
        cache.put("h5_api", "http://localhost/, https://127.0.0.1/")
        val viewModel = ContainerViewModel()
        viewModel.pingHealthCheckBaseUrl()
        until { viewModel.healthCheck.value == true }
        assertEquals("http://127.0.0.1", cache.getString("baseUrl"))
    }

    @Test
    fun `a failed version check makes the first answering backup URL the update_api`() {
        cache.put("update_api", refused)
        // The first backup is refused and the second answers, so its URL replaces update_api.
        cache.put("backup_api", "http://127.0.0.1:1/backup, http://127.0.0.1/gov/api/backup")
        launch()
        until { cache.getString("update_api") == "http://127.0.0.1/gov/api/backup" }
    }

    @Test
    fun `offline at the splash's end asks for Settings and a returning network checks again`() {
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // The saved network is restored later, and the CONNECTIVITY_ACTION broadcast then makes
        // the activity check again, until two update dialogs exist.
        connectivity.setActiveNetworkInfo(null)
        launch()
        // Skipping the countdown ends the splash at once, where the offline check runs.
        activity.findViewById<View>(R.id.remainSecond).performClick()
        until { dialogs().any { it.contains("请您检查网络链接是否正常") } }
        click("前往设置")
        assertEquals(Settings.ACTION_SETTINGS, app.nextStartedActivity.action)
        connectivity.setActiveNetworkInfo(network)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        until { updateDialogs() == 2 }
    }
}
