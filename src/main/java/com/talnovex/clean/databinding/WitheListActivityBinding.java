/*
 * Wraps the withe_list_activity layout and exposes only its RelativeLayout root. bind makes no
 * child lookups; it rejects a null root and casts the view, so the binding holds exactly the view
 * it was given.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

public final class WitheListActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private WitheListActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WitheListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WitheListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed for layout params only. Adding to parent happens below, and only when
    // attachToParent is true, which then needs parent non-null.
    View root = inflater.inflate(R.layout.withe_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WitheListActivityBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, this check is what stops a binding from being built
    // around a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a RelativeLayout.
    return new WitheListActivityBinding((RelativeLayout) rootView);
  }
}
