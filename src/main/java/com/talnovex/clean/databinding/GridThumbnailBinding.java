/*
 * Holds the views of one grid thumbnail cell: an image, a cloud tag label, a cover view and a
 * selection check box inside a RelativeLayout root. inflate builds the layout and passes it to
 * bind. bind looks up each child by id in a fixed order, stops at the first one absent and throws
 * NullPointerException with that id's resource name.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class GridThumbnailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cloudTag;

  @NonNull
  public final View cover;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final CheckBox selectCover;

  /**
   * Private, so a binding exists only after bind has found every child.
   */
  private GridThumbnailBinding(@NonNull RelativeLayout rootView, @NonNull TextView cloudTag,
      @NonNull View cover, @NonNull ImageView iv, @NonNull RelativeLayout rootLayout,
      @NonNull CheckBox selectCover) {
    this.rootView = rootView;
    this.cloudTag = cloudTag;
    this.cover = cover;
    this.iv = iv;
    this.rootLayout = rootLayout;
    this.selectCover = selectCover;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, which is what bind needs;
    // attaching happens afterwards, and then parent must not be null.
    View root = inflater.inflate(R.layout.grid_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridThumbnailBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Checks run cloud_tag, cover, iv, select_cover; if cover and iv are both absent, the
      // message names cover only.
      TextView cloudTag = ViewBindings.findChildViewById(rootView, R.id.cloud_tag);
      if (cloudTag == null) {
        id = R.id.cloud_tag;
        break missingId;
      }
      View cover = ViewBindings.findChildViewById(rootView, R.id.cover);
      if (cover == null) {
        id = R.id.cover;
        break missingId;
      }
      ImageView iv = ViewBindings.findChildViewById(rootView, R.id.iv);
      if (iv == null) {
        id = R.id.iv;
        break missingId;
      }
      // Not looked up: rootLayout is the root itself, so it and getRoot return the same view, and
      // a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      CheckBox selectCover = ViewBindings.findChildViewById(rootView, R.id.select_cover);
      if (selectCover == null) {
        id = R.id.select_cover;
        break missingId;
      }
      return new GridThumbnailBinding((RelativeLayout) rootView, cloudTag, cover, iv, rootLayout,
          selectCover);
    }
    // getResourceName gives the full package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
