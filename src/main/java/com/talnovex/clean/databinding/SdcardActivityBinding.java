/*
 * Holds the view binding for the sdcard_activity layout. inflate produces the tree and bind wraps
 * its root RelativeLayout; no child views are resolved.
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

public final class SdcardActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private SdcardActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdcardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdcardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root, which bind needs. The parent only
    // lends layout parameters until the optional addView, which fails on a null parent.
    View root = inflater.inflate(R.layout.sdcard_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdcardActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Requires the layout root to be a RelativeLayout; otherwise the cast throws.
    return new SdcardActivityBinding((RelativeLayout) rootView);
  }
}
