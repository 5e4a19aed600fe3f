/*
 * Declares the version-update dialog's six text views and the bean variable it shows, while the
 * generated subclass supplies setBean and the binding logic. Each view field is final and is
 * assigned once in the constructor from views that the subclass looks up by id.
 */
package com.meldavan.container.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import com.meldavan.container.bean.CheckUpdateBean;

/**
 * auto-generated from layout/dialog_versions_update
 */
public abstract class DialogVersionsUpdateBinding extends ViewDataBinding {
  @NonNull
  public final TextView contentView;

  @NonNull
  public final TextView dismiss;

  @NonNull
  public final TextView exit;

  @NonNull
  public final TextView textView55;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView update;

  /**
   * Written by the subclass's setBean and read back by getBean; it stays null until a bean is set.
   */
  @Bindable
  protected CheckUpdateBean mBean;

  protected DialogVersionsUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView contentView, TextView dismiss, TextView exit, TextView textView55, TextView title,
      TextView update) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.dismiss = dismiss;
    this.exit = exit;
    this.textView55 = textView55;
    this.title = title;
    this.update = update;
  }

  public abstract void setBean(@Nullable CheckUpdateBean bean);

  @Nullable
  public CheckUpdateBean getBean() {
    return mBean;
  }
}
