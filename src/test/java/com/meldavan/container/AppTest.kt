package com.meldavan.container

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import backend.Backend
import com.blankj.utilcode.util.CacheDiskUtils
import com.meldavan.container.ui.ContainerActivity
import com.meldavan.container.ui.dialog.versions.VersionsUpdateDialogFragment
import com.meldavan.container.ui.web.CommonJavaScriptInterface
import com.sun.net.httpserver.HttpServer
import host.Events
import host.click
import host.texts
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the app as the host does (StandInApp, robolectric.properties) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var activity: ContainerActivity
    /**
     * Looked up on every read; the tests read and write baseUrl, version and update_api through
     * it.
     */
    val cache: CacheDiskUtils get() = CacheDiskUtils.getInstance("cache")
    val app get() = shadowOf(RuntimeEnvironment.getApplication())
    val bridge get() = shadowOf(activity.webView).getJavascriptInterface("android") as CommonJavaScriptInterface
    /**
     * Synchronized because HttpServer handlers append to it from their own threads.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val servers = mutableListOf<HttpServer>()

    @Before
    fun startBackend() {
        Events.lines.clear()
        // FileProvider keeps each authority's roots for the process; each test has its own app directories
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        try {
            Backend.start(80)
        } catch (e: Exception) {
            // already running
        }
    }

    @After
    fun stopServers() = servers.forEach { it.stop(0) }

    /** A server answering every request with [status], [body] and one cookie, recording the URIs in [requests]; its URL. */
    fun serve(status: Int, body: String): String {
        // Port 0 takes any free port; the URL returned below carries the one chosen.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            requests += ex.requestURI.toString()
            ex.responseHeaders.add("Set-Cookie", "SESSION=only; Path=/")
            val bytes = body.toByteArray()
            // -1 means no body; 0 would make HttpServer send chunked, so a non-empty body gets its
            // exact length.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        servers += server.apply { start() }
        return "http://127.0.0.1:${server.address.port}"
    }

    fun launch(): ContainerActivity {
        activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        return activity
    }

    /** Launches and waits for the health check, as the page's calls to the site API do. */
    fun launchReady() {
        launch()
        // baseUrl is cached only once the health check has finished.
        until { cache.getString("baseUrl") != null }
    }

    /** Runs the main looper in real time until [done]. */
    fun until(done: () -> Boolean) {
        // 20 s deadline; the failure message lists the events seen so far.
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; events: ${Events.lines}" }
            // Real sleep lets background threads move on, then the main looper runs the next 20 ms
            // of posted work.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Only "JS transferData" lines containing the name count as events.
     */
    fun events(name: String) = Events.lines.filter { it.startsWith("JS transferData") && it.contains(name) }

    fun event(name: String) = events(name).lastOrNull()

    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { texts(it.window!!.decorView).joinToString(" ") }

    fun updateDialogs() = activity.supportFragmentManager.fragments.count { it is VersionsUpdateDialogFragment }

    fun toasted(text: String) = ShadowToast.getTextOfLatestToast()?.contains(text) == true ||
        app.shownToasts.any { toast -> toast.view?.let { texts(it) }?.any { it.contains(text) } == true }

    fun started(activityName: String): Intent =
        generateSequence { app.nextStartedActivity }.first { it.component?.className?.endsWith(activityName) == true }

    /** Clicks the view showing [text] in the front dialog, else in [root]. */
    fun click(text: String, root: View = activity.window.decorView) {
        // Dialogs are searched newest first, then the root view.
        click(ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() + root, text)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
