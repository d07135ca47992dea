/*
 * Binds the image_thumbnail layout, a FrameLayout root holding an image view and a checkbox.
 * inflate builds the layout and calls bind, which casts the root and then requires both children
 * by id. The root is also exposed as the field fl, so fl and getRoot return the same view.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class ImageThumbnailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fl;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final CheckBox selectCover;

  private ImageThumbnailBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fl,
      @NonNull ImageView iv, @NonNull CheckBox selectCover) {
    this.rootView = rootView;
    this.fl = fl;
    this.iv = iv;
    this.selectCover = selectCover;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; when attachToParent is true the root is added by
    // hand, and a null parent in that case throws at addView.
    View root = inflater.inflate(R.layout.image_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageThumbnailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a FrameLayout fails at once with
      // a ClassCastException, even if both children exist.
      FrameLayout fl = (FrameLayout) rootView;

      // iv is checked before select_cover, so when both are absent the error names iv.
      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.select_cover;
      CheckBox selectCover = ViewBindings.findChildViewById(rootView, id);
      if (selectCover == null) {
        break missingId;
      }

      return new ImageThumbnailBinding((FrameLayout) rootView, fl, iv, selectCover);
    }
    // Only reached after a break, and every break follows an assignment to id, so the reported
    // name is always the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
