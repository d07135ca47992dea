/*
 * Wraps the image gallery activity layout, which exposes only its RelativeLayout root and no child
 * views. bind does no lookups, so it accepts any RelativeLayout.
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

public final class ImageActivityGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ImageActivityGalleryBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned root is the layout's own; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.image_activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageActivityGalleryBinding bind(@NonNull View rootView) {
    // With no child lookup, this null test and the cast below are the only checks; a root that is
    // not a RelativeLayout throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ImageActivityGalleryBinding((RelativeLayout) rootView);
  }
}
