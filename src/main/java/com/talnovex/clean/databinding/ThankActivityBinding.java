/*
 * Wraps the thank_activity layout, whose RelativeLayout root is the only view it exposes. Because
 * there are no child lookups, bind cannot fail on a missing id; it only checks the root for null
 * and casts it.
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

public final class ThankActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ThankActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThankActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThankActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attaching is done
    // separately. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.thank_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThankActivityBinding bind(@NonNull View rootView) {
    // Without this check, the cast below would accept null and build a binding whose getRoot
    // returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a RelativeLayout.
    return new ThankActivityBinding((RelativeLayout) rootView);
  }
}
