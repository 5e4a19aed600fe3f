/*
 * Fills the update dialog's title, version and content texts from a CheckUpdateBean. setBean,
 * reached directly or through setVariable, stores the bean, sets dirty bit 0x1 and asks for a
 * rebind. invalidateAll sets bit 0x2 instead. executeBindings takes and clears the flags under the
 * lock, then writes the texts when either bit is set and a bean is present.
 */
package com.meldavan.container.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.meldavan.container.BR;
import com.meldavan.container.R;
import com.meldavan.container.bean.CheckUpdateBean;

/**
 * auto-generated from layout/dialog_versions_update: shows the release held in {@code bean}
 */
public class DialogVersionsUpdateBindingImpl extends DialogVersionsUpdateBinding {
  /**
   * Starts at -1, with all bits set, so the binding counts as pending even before the
   * constructor's invalidateAll resets it to 0x2.
   */
  private long mDirtyFlags = -1;

  public DialogVersionsUpdateBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0, root.findViewById(R.id.contentView), root.findViewById(R.id.dismiss),
        root.findViewById(R.id.exit), root.findViewById(R.id.textView55), root.findViewById(R.id.title),
        root.findViewById(R.id.update));
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.bean == variableId) {
      setBean((CheckUpdateBean) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setBean(@Nullable CheckUpdateBean bean) {
    this.mBean = bean;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bean);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    CheckUpdateBean bean = mBean;
    // Either dirty bit is enough, but a null bean skips every write, so the texts already shown
    // stay as they were.
    if ((dirtyFlags & 0x3L) != 0 && bean != null) {
      title.setText(bean.getTitle());
      // Prefixes the version with v, so a version of 3 is shown as v3.
      textView55.setText("v" + bean.getVersion());
      contentView.setText(bean.getContent());
    }
  }
}
