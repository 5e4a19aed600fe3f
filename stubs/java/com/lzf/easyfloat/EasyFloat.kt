// Stand-in for EasyFloat (com.lzf.easyfloat), which no package registry reachable here serves.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import kotlin.math.hypot

/** EasyFloat.with(activity).setLayout(view).setDragEnable(true).show() floats the view over the content. */
class EasyFloat private constructor() {

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }

    class Builder internal constructor(private val activity: Activity) {
        private lateinit var layout: View
        private var dragEnable = true

        fun setLayout(view: View): Builder = apply { layout = view }

        fun setDragEnable(dragEnable: Boolean): Builder = apply { this.dragEnable = dragEnable }

        /** Adds the view to android.R.id.content unless it is already there (so it may be called in every onResume). */
        @SuppressLint("ClickableViewAccessibility")
        fun show() {
            if (layout.parent == null) {
                activity.findViewById<FrameLayout>(android.R.id.content)
                    .addView(layout, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            layout.setOnTouchListener(if (dragEnable) DragListener(ViewConfiguration.get(activity).scaledTouchSlop) else null)
        }
    }

    /** Moves the view (by translation) with the finger; a touch that stays within the slop is a click. */
    private class DragListener(private val touchSlop: Int) : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var startY = 0f
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = v.translationX
                    startY = v.translationY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (hypot(dx, dy) > touchSlop) dragging = true
                    if (dragging) {
                        v.translationX = startX + dx
                        v.translationY = startY + dy
                    }
                }
                MotionEvent.ACTION_UP -> if (!dragging) v.performClick()
            }
            return true
        }
    }
}
