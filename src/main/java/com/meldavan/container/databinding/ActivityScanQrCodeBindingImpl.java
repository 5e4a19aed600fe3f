/*
 * Binding for layout/activity_scan_qr_code with no variables: construction only swaps the root's
 * tag through bindRoot, and StaticBinding leaves nothing to bind later.
 */
package com.meldavan.container.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * auto-generated from layout/activity_scan_qr_code, which binds no variable
 */
public class ActivityScanQrCodeBindingImpl extends StaticBinding {
  public ActivityScanQrCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    bindRoot(root);
  }
}
