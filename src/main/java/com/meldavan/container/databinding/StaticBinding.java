package com.meldavan.container.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings whose layout declares no variable: nothing to bind, nothing pending.
 */
public abstract class StaticBinding extends ViewDataBinding {
  protected StaticBinding(Object bindingComponent, View root) {
    super(bindingComponent, root, 0);
  }

  /** The data binding compiler's last step: the layout tag gives way to the binding's own. */
  protected void bindRoot(View root) {
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
