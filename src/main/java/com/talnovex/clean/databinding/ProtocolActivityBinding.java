/*
 * Holds the view binding for the protocol_activity layout. Both inflate overloads build the view
 * tree and pass its root to bind, which wraps that root RelativeLayout without looking up any
 * child views.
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

public final class ProtocolActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ProtocolActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProtocolActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the inflater returns the new root, not the parent, and a given parent
    // only supplies layout parameters. Attaching happens below when asked; passing true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.protocol_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast assumes the layout root is a RelativeLayout; any other root type throws
    // ClassCastException here.
    return new ProtocolActivityBinding((RelativeLayout) rootView);
  }
}
