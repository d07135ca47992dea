/*
 * The abstract part of the binding: it holds four views as final fields and the handlers variable.
 * ActivityEditBindingImpl supplies the views through the constructor and implements setHandlers,
 * and getHandlers returns whatever that setter stored.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.module.setting.text.EditActivity;

/**
 * Data-binding base for the nickname editor (activity_edit): the input, its counter and the save
 * item; the variable handlers is the screen, which the Impl calls on save and on every edit.
 */
public abstract class ActivityEditBinding extends ViewDataBinding {
  @NonNull
  public final TextView editInputCount;

  @NonNull
  public final EditText editInputEdit;

  @NonNull
  public final TextView saveItem;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected EditActivity mHandlers;

  /**
   * Takes views that the subclass has already cast. _localFieldCount goes to ViewDataBinding, and
   * the Impl passes 0, so no observable fields are watched.
   */
  protected ActivityEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView editInputCount, EditText editInputEdit, TextView saveItem, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editInputCount = editInputCount;
    this.editInputEdit = editInputEdit;
    this.saveItem = saveItem;
    this.toolbar = toolbar;
  }

  /**
   * Abstract so that the Impl can record a dirty flag and request a rebind each time it sets the
   * field.
   */
  public abstract void setHandlers(@Nullable EditActivity handlers);

  @Nullable
  public EditActivity getHandlers() {
    return mHandlers;
  }
}
