// Host stand-in: what a person sees and taps on the screen the host does not draw.
package host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The first view under [view], itself included, that [match]es. */
fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}

/** The texts shown under [view], in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() })
}

/** Taps the view showing [text] in the first of [roots] that has one, as a finger would. */
fun click(roots: List<View>, text: String) {
    var view: View? = roots.firstNotNullOfOrNull { root -> find(root) { it is TextView && it.isShown && it.text.toString() == text } }
        ?: throw IllegalArgumentException("no view shows \"$text\"")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view?.performClick()
}
