/*
 * Provides the binding for obtain_accelerate_activity and exposes nothing but its RelativeLayout
 * root. bind performs no child lookups; it only rejects null and casts.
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

public final class ObtainAccelerateActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ObtainAccelerateActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObtainAccelerateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObtainAccelerateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params. Attaching is left to addView below, so
    // the root is added at most once, and a null parent is fine when attachToParent is false.
    View root = inflater.inflate(R.layout.obtain_accelerate_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObtainAccelerateActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ObtainAccelerateActivityBinding((RelativeLayout) rootView);
  }
}
