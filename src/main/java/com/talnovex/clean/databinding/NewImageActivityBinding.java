/*
 * Wraps the new_image_activity layout as a binding that exposes only its RelativeLayout root. bind
 * checks for null and casts, with no child lookups, so any hierarchy whose root is a
 * RelativeLayout will bind.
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

public final class NewImageActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private NewImageActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewImageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewImageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_image_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewImageActivityBinding bind(@NonNull View rootView) {
    // An explicit check is needed because casting null succeeds in Java and would create a binding
    // with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NewImageActivityBinding((RelativeLayout) rootView);
  }
}
