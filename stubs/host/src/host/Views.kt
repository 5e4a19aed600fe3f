// Host stand-in: what a person sees and taps on the screen the host does not draw, and what a phone's page,
// camera app and file input hand to the app.
package host

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** The first view under [view], itself included, that [match]es. */
fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}

/** The texts shown under [view], in order; with [images], each image with an id too, as [its id]. */
fun texts(view: View, images: Boolean = false): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), images) }
    images && view is ImageView && view.id != View.NO_ID -> listOf("[" + view.resources.getResourceEntryName(view.id) + "]")
    else -> listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() })
}

/** Taps the view showing [text] in the first of [roots] that has one, as a finger would. */
fun click(roots: List<View>, text: String) {
    var view: View? = roots.firstNotNullOfOrNull { root -> find(root) { it is TextView && it.isShown && it.text.toString() == text } }
        ?: throw IllegalArgumentException("no view shows \"$text\"")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view?.performClick()
}

/** The page's navigation to [url], as a WebView hands it to its client. */
fun navigation(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The page's file input accepting images, with `capture` when [capture]. */
fun fileInput(capture: Boolean) = object : WebChromeClient.FileChooserParams() {
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf("image/*")
    override fun isCaptureEnabled() = capture
    override fun getTitle() = null
    override fun getFilenameHint() = null
    override fun createIntent() = Intent()
}

/** A camera app, as a phone has, for the app's photo intent. */
fun installCamera(context: Context) = shadowOf(context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
