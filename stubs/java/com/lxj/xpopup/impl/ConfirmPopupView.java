// Stand-in for the XPopup library (com.lxj.xpopup), written for this project because
// no package registry reachable here serves it.
package com.lxj.xpopup.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * A confirm popup, shown on an {@link AlertDialog}: title, message, a negative button with the
 * cancel text (unless hidden) calling the cancel listener, and a positive button with the
 * confirm text calling the confirm listener. Made by {@code XPopup.Builder#asConfirm}.
 */
public class ConfirmPopupView {

    private final Context context;
    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence cancelBtnText;
    private final CharSequence confirmBtnText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;
    private final boolean dismissOnTouchOutside;
    private final boolean dismissOnBackPressed;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content,
                            CharSequence cancelBtnText, CharSequence confirmBtnText,
                            OnConfirmListener confirmListener, OnCancelListener cancelListener,
                            boolean isHideCancel, boolean dismissOnTouchOutside,
                            boolean dismissOnBackPressed) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.cancelBtnText = cancelBtnText;
        this.confirmBtnText = confirmBtnText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.dismissOnBackPressed = dismissOnBackPressed;
    }

    /** Shows the popup, unless its activity is already finishing or destroyed. */
    public ConfirmPopupView show() {
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return this;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        if (!isHideCancel) {
            builder.setNegativeButton(
                    TextUtils.isEmpty(cancelBtnText)
                            ? context.getText(android.R.string.cancel) : cancelBtnText,
                    (dialog, which) -> {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    });
        }
        builder.setPositiveButton(
                TextUtils.isEmpty(confirmBtnText)
                        ? context.getText(android.R.string.ok) : confirmBtnText,
                (dialog, which) -> {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                });
        AlertDialog dialog = builder.create();
        if (dismissOnBackPressed) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        } else if (dismissOnTouchOutside) {
            // Cancelable for the outside touch, but the back key is swallowed.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // stays open
                }
            });
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
        return this;
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }
}
