// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project because
// no package registry reachable here serves it.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.hypot

/**
 * Floats a view over an activity's content:
 * `EasyFloat.with(activity).setLayout(view).setDragEnable(true).show()`.
 *
 * The view is added, wrap_content, near the top-start corner of the activity's
 * `android.R.id.content` frame. Showing a view that is already floating there only renews its
 * drag setting (it is not added twice), so `show()` may be called in every `onResume`. A view
 * that has another parent is moved over. When drag is enabled the view follows the finger (by
 * its translation, kept inside the content frame); a touch that does not move is a click.
 */
class EasyFloat private constructor() {

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }

    class Builder internal constructor(private val activity: Activity) {
        private var layout: View? = null
        private var dragEnable = true

        /** The view to float. */
        fun setLayout(view: View): Builder {
            layout = view
            return this
        }

        /** Whether the view can be dragged by touch (default true). */
        fun setDragEnable(dragEnable: Boolean): Builder {
            this.dragEnable = dragEnable
            return this
        }

        /** Adds the view over the activity's content, unless it is already there. */
        @SuppressLint("ClickableViewAccessibility")
        fun show() {
            val view = layout ?: return
            val host = activity.findViewById<View>(android.R.id.content) as? FrameLayout
                ?: activity.window.decorView as? FrameLayout
                ?: return
            val parent = view.parent
            if (parent !== host) {
                when (parent) {
                    null -> Unit
                    is ViewGroup -> parent.removeView(view)
                    else -> return // the root of some other window: leave it alone
                }
                val margin = (16 * activity.resources.displayMetrics.density).toInt()
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP or Gravity.START
                )
                params.setMargins(margin, margin, margin, margin)
                host.addView(view, params)
            } else if (host.indexOfChild(view) != host.childCount - 1) {
                view.bringToFront()
            }
            view.setOnTouchListener(
                if (dragEnable) DragTouchListener(ViewConfiguration.get(activity).scaledTouchSlop) else null
            )
        }
    }

    /** Moves the view with the finger; a touch that stays within the touch slop clicks it. */
    private class DragTouchListener(private val touchSlop: Int) : View.OnTouchListener {
        private var downRawX = 0f
        private var downRawY = 0f
        private var startTranslationX = 0f
        private var startTranslationY = 0f
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downRawX = event.rawX
                    downRawY = event.rawY
                    startTranslationX = v.translationX
                    startTranslationY = v.translationY
                    dragging = false
                    v.isPressed = true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    if (!dragging && hypot(dx, dy) > touchSlop) {
                        dragging = true
                        v.isPressed = false
                    }
                    if (dragging) {
                        moveTo(v, startTranslationX + dx, startTranslationY + dy)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    if (!dragging) {
                        v.performClick()
                    }
                    dragging = false
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    dragging = false
                }
            }
            return true
        }

        private fun moveTo(v: View, translationX: Float, translationY: Float) {
            val parent = v.parent as? View
            var x = translationX
            var y = translationY
            if (parent != null && parent.width > 0 && v.width > 0) {
                val min = -v.left.toFloat()
                val max = (parent.width - v.right).toFloat()
                if (min <= max) x = x.coerceIn(min, max)
            }
            if (parent != null && parent.height > 0 && v.height > 0) {
                val min = -v.top.toFloat()
                val max = (parent.height - v.bottom).toFloat()
                if (min <= max) y = y.coerceIn(min, max)
            }
            v.translationX = x
            v.translationY = y
        }
    }
}
