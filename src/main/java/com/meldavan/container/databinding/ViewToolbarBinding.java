/*
 * Holds the toolbar layout's back and title text views; as a StaticBinding it binds no variables,
 * so these two fields are all it offers.
 */
package com.meldavan.container.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * auto-generated from layout/view_toolbar
 */
public abstract class ViewToolbarBinding extends StaticBinding {
  @NonNull
  public final TextView back;

  @NonNull
  public final TextView title;

  protected ViewToolbarBinding(Object _bindingComponent, View _root, TextView back, TextView title) {
    super(_bindingComponent, _root);
    this.back = back;
    this.title = title;
  }
}
