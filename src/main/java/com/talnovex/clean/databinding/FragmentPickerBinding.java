/*
 * Declares the data-binding type for the picker screen. It holds the back and finish buttons, the
 * preview text and the RecyclerView, together with a bindable PickerViewModel slot. Subclasses
 * supply setViewModel. Every inflate and bind overload passes R.layout.fragment_picker to
 * ViewDataBinding and uses DataBindingUtil's default component when the caller gives none.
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

import com.talnovex.clean.R;
import com.talnovex.clean.module.picker.mv.PickerViewModel;

public abstract class FragmentPickerBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final Button finishBtn;

  @NonNull
  public final TextView preview;

  @NonNull
  public final RecyclerView recycleView;

  /**
   * Written only by the subclass's setViewModel, so getViewModel returns null until a model has
   * been set.
   */
  @Bindable
  protected PickerViewModel mViewModel;

  /**
   * The subclass calls this with views it has already located. _localFieldCount is passed through
   * unchanged to ViewDataBinding.
   */
  protected FragmentPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, Button finishBtn, TextView preview, RecyclerView recycleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.finishBtn = finishBtn;
    this.preview = preview;
    this.recycleView = recycleView;
  }

  public abstract void setViewModel(@Nullable PickerViewModel viewModel);

  @Nullable
  public PickerViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated entry point. It forwards the caller's parent and attach flag along with the
    // default component, so both inflate paths build the binding the same way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells ViewDataBinding which layout to inflate. The result is typed as this
    // abstract class, whatever concrete subclass is created.
    return ViewDataBinding.<FragmentPickerBinding>inflateInternal(inflater, R.layout.fragment_picker, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPickerBinding>inflateInternal(inflater, R.layout.fragment_picker, null, false, component);
  }

  @NonNull
  public static FragmentPickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPickerBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding's bind for the picker layout, so view must be the root
    // of an inflated fragment_picker layout.
    return (FragmentPickerBinding)bind(component, view, R.layout.fragment_picker);
  }
}
