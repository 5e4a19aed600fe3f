// Host stand-in: Robolectric's WebView draws nothing and runs no page. This shadow records what the app
// does with it (each page it loads, each JavaScript it evaluates) and, as a WebView would, tells the
// app's WebViewClient that a loaded page has finished.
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
        Events.add("LOAD $url")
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
