/*
 * Wraps the header logo layout, whose RelativeLayout root is also exposed as logoWhite. bind looks
 * up no children, so it accepts any RelativeLayout view; its only checks are the null test and the
 * cast.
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

public final class HeaderLogoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout logoWhite;

  private HeaderLogoBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout logoWhite) {
    this.rootView = rootView;
    this.logoWhite = logoWhite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the logo layout's own root as the returned view; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.header_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLogoBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, this is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout logoWhite = (RelativeLayout) rootView;

    return new HeaderLogoBinding((RelativeLayout) rootView, logoWhite);
  }
}
