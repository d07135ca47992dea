/*
 * Declares the abstract data binding for the avatar crop screen, exposing its back, rotate-left,
 * rotate-right, finish and cropImageView views and a bindable AvatarActivity variable. Every
 * inflate and bind factory goes through ViewDataBinding helpers with a binding component, using
 * DataBindingUtil's default component when none is given, and the subclass supplies setActivity
 * and the click wiring.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.isseiaoki.simplecropview.CropImageView;
import com.talnovex.clean.R;
import com.talnovex.clean.module.setting.avatar.AvatarActivity;

public abstract class ActivityAvatarBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final ImageButton buttonRotateLeft;

  @NonNull
  public final ImageButton buttonRotateRight;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final Button finish;

  /**
   * The click handlers read this when a click happens; it may be null, and then they do nothing.
   */
  @Bindable
  protected AvatarActivity mActivity;

  protected ActivityAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, ImageButton buttonRotateLeft, ImageButton buttonRotateRight,
      CropImageView cropImageView, Button finish) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.buttonRotateLeft = buttonRotateLeft;
    this.buttonRotateRight = buttonRotateRight;
    this.cropImageView = cropImageView;
    this.finish = finish;
  }

  /**
   * The implementation stores the activity, sets a dirty bit and schedules a rebind.
   */
  public abstract void setActivity(@Nullable AvatarActivity activity);

  @Nullable
  public AvatarActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. You should use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_avatar and returns the binding for that layout,
    // attaching to parent only when attachToParent is true.
    return ViewDataBinding.<ActivityAvatarBinding>inflateInternal(inflater, R.layout.activity_avatar, parent, attachToParent, component);
  }

  @NonNull
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. You should use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same inflation with no parent and no attachment.
    return ViewDataBinding.<ActivityAvatarBinding>inflateInternal(inflater, R.layout.activity_avatar, null, false, component);
  }

  @NonNull
  public static ActivityAvatarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. You should use {@link #bind(View)}
   */
  @Deprecated
  public static ActivityAvatarBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets the binding for an already inflated activity_avatar view; the cast expects the view to
    // come from that layout.
    return (ActivityAvatarBinding)bind(component, view, R.layout.activity_avatar);
  }
}
