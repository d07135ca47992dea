/*
 * Binds activity_upload_list in the view-binding style. inflate creates the layout and hands it to
 * bind. bind finds the list and the frame by id, fails fast with the missing id's resource name,
 * and wraps both views together with the root.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Binding for activity_upload_list: the list and the frame the state view covers.
 */
public final class ActivityUploadListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout rootLayout;

  private ActivityUploadListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUploadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards makes inflate return the layout's
    // own root, which is what bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.activity_upload_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadListBinding bind(@NonNull View rootView) {
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, R.id.root_layout);
    // When both views are missing, the message names recycler_view, because it is checked first.
    if (recyclerView == null || rootLayout == null) {
      String missingId = rootView.getResources().getResourceName(recyclerView == null ? R.id.recycler_view : R.id.root_layout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new ActivityUploadListBinding((LinearLayout) rootView, recyclerView, rootLayout);
  }
}
