/*
 * Covers launch: the splash countdown, skipping it, choosing between the bundled page and an
 * updated copy in filesDir, and the order of the events the page receives once it is ready.
 */
package com.meldavan.container

import android.view.View
import com.meldavan.container.ui.ContainerActivity
import host.Events
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun `launch shows the splash, counts down, hides it and loads the local page`() {
        launch()
        val splash = activity.findViewById<View>(R.id.splash)
        assertEquals(View.VISIBLE, splash.visibility)
        assertEquals(API.INDEX_HTML, shadowOf(activity.webView).lastLoadedUrl)
        assertNotNull(bridge)
        assertTrue(!activity.webView.settings.allowUniversalAccessFromFileURLs)
        // The splash is still visible at 1s, so it hides only after the count runs out.
        until { activity.findViewById<android.widget.TextView>(R.id.remainSecond).text == "1s" }
        assertEquals(View.VISIBLE, splash.visibility)
        until { splash.visibility == View.GONE }
    }

    @Test
    fun `a tap on the countdown skips the splash`() {
        launch()
        activity.findViewById<View>(R.id.remainSecond).performClick()
        until { activity.findViewById<View>(R.id.splash).visibility == View.GONE }
    }

    @Test
    fun `an updated page in filesDir is loaded instead of the asset`() {
        // Writing the page before launch makes the activity load it in preference to
        // API.INDEX_HTML.
        val page = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "h5_tiesp/index.html")
        page.parentFile!!.mkdirs()
        page.writeText("<html></html>")
        launch()
        assertEquals("file://" + page.absolutePath, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun `page ready gets set-base-domain then one show-message-popup`() {
        launch()
        until { event("show-message-popup") != null }
        assertTrue(Events.lines.indexOf(event("set-base-domain")) < Events.lines.indexOf(event("show-message-popup")))
        assertTrue(event("set-base-domain")!!.contains("\"chatUrl\":\"http://127.0.0.1/chat\""))
        // A reload resends set-base-domain, but a later direct sendEventPopupMessage adds no
        // second popup event, so the popup goes out only once.
        activity.reload()
        until { events("set-base-domain").size >= 3 }
        activity.sendEventPopupMessage()
        assertEquals(1, events("show-message-popup").size)
    }
}
