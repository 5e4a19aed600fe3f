/*
 * Inflates a dialog's data-binding layout and keeps the binding for subclasses. The fragment
 * lifecycle fixes the order: onCreateView inflates the layout and sets binding, and onViewCreated
 * calls init() and then flushes pending bindings. onStart then sizes and places the window from
 * the three overridable getters, which default to full width, content height and centred.
 */
package com.meldavan.container.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment

/**
 * 弹窗基类：绑定布局，子类在 init() 里初始化，窗口宽高和位置由子类决定
 */
abstract class BaseDialogFragment<VB : ViewDataBinding>(@LayoutRes private val layoutId: Int) : DialogFragment() {
    lateinit var binding: VB

    abstract fun init()

    open fun getDialogWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    open fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun getDialogGravity(): Int = Gravity.CENTER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Runs after init(), so values the subclass sets there show at once instead of on the next
        // frame.
        binding.executePendingBindings()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(getDialogWidth(), getDialogHeight())
            setGravity(getDialogGravity())
        }
    }
}
