/*
 * Binds one recycle_item layout: a CheckBox, three TextViews, an ImageView and the root
 * RelativeLayout. bind resolves the children one at a time and aborts at the first missing id with
 * a NullPointerException naming it, so a constructed holder has every field set. The inflate paths
 * create a new tree, while bind alone wraps a tree that already exists.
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

public final class RecycleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView deleteTime;

  @NonNull
  public final TextView form;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView type;

  private RecycleItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView deleteTime, @NonNull TextView form, @NonNull ImageView image,
      @NonNull RelativeLayout rootLayout, @NonNull TextView type) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.deleteTime = deleteTime;
    this.form = form;
    this.image = image;
    this.rootLayout = rootLayout;
    this.type = type;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order checkbox, delete_time, form, image, type, and id is updated before
    // each one so a break leaves it on the missing view. For example, with form absent the message
    // names form, and image and type are never searched.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.delete_time;
      TextView deleteTime = ViewBindings.findChildViewById(rootView, id);
      if (deleteTime == null) {
        break missingId;
      }

      id = R.id.form;
      TextView form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // rootLayout is the root cast again rather than a child lookup, so it cannot be missing and
      // is the same object getRoot() returns.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      return new RecycleItemBinding((RelativeLayout) rootView, checkbox, deleteTime, form, image,
          rootLayout, type);
    }
    // Reached only through a break; the successful path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
