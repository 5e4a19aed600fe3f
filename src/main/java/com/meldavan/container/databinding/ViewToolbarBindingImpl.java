/*
 * Finds the back and title views in the inflated toolbar root by id, hands them to the base
 * fields, then lets bindRoot replace the root's tag.
 */
package com.meldavan.container.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.meldavan.container.R;

/**
 * auto-generated from layout/view_toolbar
 */
public class ViewToolbarBindingImpl extends ViewToolbarBinding {
  public ViewToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, root.findViewById(R.id.back), root.findViewById(R.id.title));
    bindRoot(root);
  }
}
