/*
 * Wraps a home upload tip item: an icon and a title on a FrameLayout root that is also exposed as
 * rootLayout. inflate creates the layout and passes it to bind, which looks up icon, then title1,
 * and throws NullPointerException naming the first missing id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class HomeUploadTipItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView title1;

  /**
   * Private; only bind builds instances, once both lookups have succeeded.
   */
  private HomeUploadTipItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull FrameLayout rootLayout, @NonNull TextView title1) {
    this.rootView = rootView;
    this.icon = icon;
    this.rootLayout = rootLayout;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeUploadTipItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeUploadTipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached so that bind receives the item's own root; with attachToParent true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.home_upload_tip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeUploadTipItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // If icon and title1 are both missing, only icon is reported, because the check stops at the
      // first failure.
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        id = R.id.icon;
        break missingId;
      }
      // rootLayout is the root itself and equals getRoot; a root that is not a FrameLayout throws
      // ClassCastException before title1 is checked.
      FrameLayout rootLayout = (FrameLayout) rootView;

      TextView title1 = ViewBindings.findChildViewById(rootView, R.id.title1);
      if (title1 == null) {
        id = R.id.title1;
        break missingId;
      }
      return new HomeUploadTipItemBinding((FrameLayout) rootView, icon, rootLayout, title1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
