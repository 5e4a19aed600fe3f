// Host stand-in: Robolectric's WebView draws nothing and runs no page. This shadow records what the app
// does with it (each page it loads, reloads or goes back to, each JavaScript it evaluates), keeps the
// history of loaded pages and, as a WebView would, tells the app's WebViewClient that a page has finished.
package host

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @RealObject
    private lateinit var realWebView: WebView

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        pushEntryToHistory(url)
        shown("LOAD", url)
    }

    @Implementation
    override fun reload() {
        super.reload()
        shown("RELOAD", originalUrl)
    }

    @Implementation
    override fun goBack() {
        super.goBack()
        shown("BACK", originalUrl)
    }

    private fun shown(what: String, url: String?) {
        Events.add("$what $url")
        Handler(Looper.getMainLooper()).post { webViewClient?.onPageFinished(realWebView, url) }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        Events.add("JS $script")
    }
}

/** What the app did, in order; the start prints each line as it comes. */
object Events {
    val lines: MutableList<String> = CopyOnWriteArrayList()
    var echo = false

    fun add(line: String) {
        lines.add(line)
        if (echo) println(if (line.length > 400) line.take(400) + "…(" + line.length + " chars)" else line)
    }

    fun has(text: String) = lines.any { it.contains(text) }
}
