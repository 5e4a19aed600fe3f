// Stand-in for the XPopup library (com.lxj.xpopup), written for this project because
// no package registry reachable here serves it.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/** Entry point: {@code new XPopup.Builder(context).dismissOnBackPressed(false).asConfirm(...).show()}. */
public final class XPopup {

    private XPopup() {
    }

    /** Collects the popup options, then builds a popup. */
    public static final class Builder {
        private final Context context;
        private boolean destroyOnDismiss;
        private boolean dismissOnTouchOutside = true;
        private boolean dismissOnBackPressed = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Whether the popup is dropped once dismissed. Each popup here is built anew on its own
         * dialog, so it is always single use; the flag is kept for callers that set it.
         */
        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        /** Whether a touch outside the popup dismisses it (default true). */
        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Whether the back key dismisses the popup (default true). */
        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /**
         * A dialog with a title, a message, a cancel button (unless {@code isHideCancel}) and a
         * confirm button. Null button texts fall back to the platform's "Cancel" and "OK".
         */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content,
                                          CharSequence cancelBtnText, CharSequence confirmBtnText,
                                          OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener,
                                          boolean isHideCancel) {
            return new ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText,
                    confirmListener, cancelListener, isHideCancel,
                    dismissOnTouchOutside, dismissOnBackPressed);
        }
    }
}
