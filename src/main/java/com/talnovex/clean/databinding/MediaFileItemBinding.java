/*
 * Declares the data-binding holder for the media_file_item layout: four public child views that a
 * subclass constructor fills in. The static inflate and bind overloads all go through
 * ViewDataBinding, passing DataBindingUtil's default component when the caller gives none. The
 * object returned is built by the data binding library from the layout id, and this type only
 * fixes the field set that callers see.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

public abstract class MediaFileItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout checkbox;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  /**
   * _localFieldCount is passed on to ViewDataBinding to size its tracking of observable fields;
   * MediaFileItemBindingImpl passes 0 because the layout binds no variables.
   */
  protected MediaFileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout checkbox, TextView duration, ImageView image, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkbox = checkbox;
    this.duration = duration;
    this.image = image;
    this.text = text;
  }

  @NonNull
  public static MediaFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component so the component-less overloads and the
    // component-taking ones share one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MediaFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes, attaching to root is left to inflateInternal instead of
    // being done by hand here.
    return ViewDataBinding.<MediaFileItemBinding>inflateInternal(inflater, R.layout.media_file_item, root, attachToRoot, component);
  }

  @NonNull
  public static MediaFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null root and false attach through the two-argument overload, so the result is
    // detached and has no parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MediaFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MediaFileItemBinding>inflateInternal(inflater, R.layout.media_file_item, null, false, component);
  }

  @NonNull
  public static MediaFileItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MediaFileItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind resolving the view against media_file_item, so the returned instance
    // is a subclass of this type.
    return (MediaFileItemBinding)bind(component, view, R.layout.media_file_item);
  }
}
