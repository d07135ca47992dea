/*
 * Binds the cloud_other_list_item layout: a CheckBox, three TextViews and an ImageView under a
 * LinearLayout root. The root is also exposed as rootLayout. The inflate overloads create the row
 * and pass its root to bind. bind looks up each child in field order and builds the binding only
 * when every lookup succeeds. The first missing id ends binding with a NullPointerException.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Use the {@link CloudOtherListItemBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link CloudOtherListItemBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class CloudOtherListItemBinding implements ViewBinding {
  /**
   * Unlike most layouts bound in this package, this root is a LinearLayout, so getRoot() returns
   * that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView cloudTag;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView fileIcon;

  /**
   * This holds the same object as rootView: bind casts the root instead of searching for a child.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView title;

  private CloudOtherListItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView cloudTag, @NonNull TextView date, @NonNull ImageView fileIcon,
      @NonNull LinearLayout rootLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.cloudTag = cloudTag;
    this.date = date;
    this.fileIcon = fileIcon;
    this.rootLayout = rootLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudOtherListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudOtherListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflation, and addView attaches afterwards when
    // requested. A true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.cloud_other_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudOtherListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so when a break leaves the block, id identifies the first
    // view in this order that was missing.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.cloud_tag;
      TextView cloudTag = ViewBindings.findChildViewById(rootView, id);
      if (cloudTag == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      // The child lookup only searches beneath the root, so the root is cast and no id check is
      // needed. A non-LinearLayout root throws ClassCastException here, before title is looked up.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root appears twice in this call, once as rootView and once as rootLayout.
      return new CloudOtherListItemBinding((LinearLayout) rootView, checkbox, cloudTag, date,
          fileIcon, rootLayout, title);
    }
    // Reported as a NullPointerException with the full resource name, e.g.
    // "com.talnovex.clean:id/date".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
