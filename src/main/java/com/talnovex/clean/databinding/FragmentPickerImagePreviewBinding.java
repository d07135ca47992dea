/*
 * Declares the data-binding type for the image preview screen. It holds the back and finish
 * buttons, a title, a ViewPager2 and a RecyclerView, and keeps bottomBar and checkbox as plain
 * View fields. It also has a bindable PickerViewModel slot, whose setter is left to subclasses.
 * Every inflate and bind overload hands R.layout.fragment_picker_image_preview to ViewDataBinding,
 * and when the caller passes no binding component it uses DataBindingUtil's default one.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talnovex.clean.R;
import com.talnovex.clean.module.picker.mv.PickerViewModel;

public abstract class FragmentPickerImagePreviewBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final View bottomBar;

  /**
   * Typed as a plain View, so callers get only the View API on it, whatever widget the layout
   * uses.
   */
  @NonNull
  public final View checkbox;

  @NonNull
  public final Button finishBtn;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stays null until a subclass's setViewModel stores a model, and getViewModel reads it directly.
   */
  @Bindable
  protected PickerViewModel mViewModel;

  /**
   * The concrete subclass passes views it has already found. _localFieldCount goes unchanged to
   * ViewDataBinding.
   */
  protected FragmentPickerImagePreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button back, View bottomBar, View checkbox, Button finishBtn,
      RecyclerView recycleView, TextView title, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.bottomBar = bottomBar;
    this.checkbox = checkbox;
    this.finishBtn = finishBtn;
    this.recycleView = recycleView;
    this.title = title;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable PickerViewModel viewModel);

  @Nullable
  public PickerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPickerImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated path that supplies the default component and forwards the parent and attach
    // flag, so it builds the binding the same way as the component overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPickerImagePreviewBinding>inflateInternal(inflater, R.layout.fragment_picker_image_preview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPickerImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root's layout_ attributes are not
    // applied until the caller adds the view to a container.
    return ViewDataBinding.<FragmentPickerImagePreviewBinding>inflateInternal(inflater, R.layout.fragment_picker_image_preview, null, false, component);
  }

  @NonNull
  public static FragmentPickerImagePreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerImagePreviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of an inflated image preview layout for the cast to this type to
    // succeed.
    return (FragmentPickerImagePreviewBinding)bind(component, view, R.layout.fragment_picker_image_preview);
  }
}
