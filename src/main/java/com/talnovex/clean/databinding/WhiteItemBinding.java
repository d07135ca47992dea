/*
 * Wraps the white_item layout, a RelativeLayout root with seven child views plus rootLayout, which
 * is the root itself. bind looks up each child in a fixed order and throws naming the first
 * missing id. It also exposes the root both through getRoot and through the public rootLayout
 * field, so a built instance always has all eight fields set.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class WhiteItemBinding implements ViewBinding {
  /**
   * Same object as rootLayout. This one is private and reached through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView des;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView path;

  /**
   * removeBtn is a platform Button, so click listeners are attached to it directly.
   */
  @NonNull
  public final Button removeBtn;

  /**
   * Refers to the same view as rootView. Callers may use this field or getRoot interchangeably.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView whiteName;

  private WhiteItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appLogo,
      @NonNull TextView des, @NonNull ImageView icon, @NonNull TextView path,
      @NonNull Button removeBtn, @NonNull RelativeLayout rootLayout, @NonNull TextView size,
      @NonNull TextView whiteName) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.des = des;
    this.icon = icon;
    this.path = path;
    this.removeBtn = removeBtn;
    this.rootLayout = rootLayout;
    this.size = size;
    this.whiteName = whiteName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhiteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhiteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only guides the root's layout params. Attaching is done below, and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.white_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhiteItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each break leaves this block and skips the return. id then names the lookup that failed.
    missingId: {
      // The lookup order (app_logo, des, icon, path, remove_btn, size, white_name) decides which
      // id is reported when several are missing.
      id = R.id.app_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.des;
      TextView des = ViewBindings.findChildViewById(rootView, id);
      if (des == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      id = R.id.remove_btn;
      Button removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      // The root is not looked up among its own descendants; it is taken from the argument. This
      // cast runs before size and white_name are checked, so a non-RelativeLayout root throws
      // ClassCastException even if those views are also missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.white_name;
      TextView whiteName = ViewBindings.findChildViewById(rootView, id);
      if (whiteName == null) {
        break missingId;
      }

      // The same root is cast again and passed twice: once as the private rootView and once as the
      // public rootLayout.
      return new WhiteItemBinding((RelativeLayout) rootView, appLogo, des, icon, path, removeBtn,
          rootLayout, size, whiteName);
    }
    // Resolves the failing id to its resource name and reports it as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
