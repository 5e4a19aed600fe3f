/*
 * Binding for layout/item_back with no variables: it only swaps the root's tag through bindRoot,
 * and every other binding call does nothing.
 */
package com.meldavan.container.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * auto-generated from layout/item_back, which binds no variable
 */
public class ItemBackBindingImpl extends StaticBinding {
  public ItemBackBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    bindRoot(root);
  }
}
