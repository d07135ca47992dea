/*
 * Holds the view binding for the recycle_activiy layout. inflate creates the tree, and bind wraps
 * its root RelativeLayout; no child views are looked up or kept.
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

public final class RecycleActiviyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private RecycleActiviyBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleActiviyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleActiviyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the inflated root rather than the parent, which
    // bind needs. The optional addView below does the attaching and throws if parent is null.
    View root = inflater.inflate(R.layout.recycle_activiy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleActiviyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting assumes the root element is a RelativeLayout, otherwise ClassCastException.
    return new RecycleActiviyBinding((RelativeLayout) rootView);
  }
}
