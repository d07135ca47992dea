/*
 * Binds the views of recycle_media_layout, which are inflated directly into a parent the caller
 * supplies. inflate requires that parent, attaches the layout to it, then binds the parent itself,
 * so getRoot() returns the caller's ViewGroup rather than a view created here. bind searches under
 * the given root for ten children in a fixed order: four icons, four RelativeLayout containers, a
 * bottom LinearLayout and a line View. It throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class RecycleMediaLayoutBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever view the caller hands to bind, not a root
   * element of this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final RelativeLayout deleteLayout;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final RelativeLayout menuLayout;

  @NonNull
  public final ImageView recoverIcon;

  @NonNull
  public final RelativeLayout recoverLayout;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout selectLayout;

  private RecycleMediaLayoutBinding(@NonNull View rootView, @NonNull LinearLayout bottomLayout,
      @NonNull View bottomLine, @NonNull ImageView deleteIcon,
      @NonNull RelativeLayout deleteLayout, @NonNull ImageView menuIcon,
      @NonNull RelativeLayout menuLayout, @NonNull ImageView recoverIcon,
      @NonNull RelativeLayout recoverLayout, @NonNull ImageView selectIcon,
      @NonNull RelativeLayout selectLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.bottomLine = bottomLine;
    this.deleteIcon = deleteIcon;
    this.deleteLayout = deleteLayout;
    this.menuIcon = menuIcon;
    this.menuLayout = menuLayout;
    this.recoverIcon = recoverIcon;
    this.recoverLayout = recoverLayout;
    this.selectIcon = selectIcon;
    this.selectLayout = selectLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleMediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This binding has no overload without a parent. A null parent is rejected before inflating
    // because the layout is inflated into it and the parent then becomes the binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent and returns parent. That is why
    // bind receives parent rather than a separately inflated root.
    inflater.inflate(R.layout.recycle_media_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static RecycleMediaLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break leaves id on the missing view. For example, if
    // menu_icon is absent, bottom_layout, bottom_line, delete_icon and delete_layout were already
    // found, the remaining five are skipped, and the error names menu_icon.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      RelativeLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      RelativeLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.recover_icon;
      ImageView recoverIcon = ViewBindings.findChildViewById(rootView, id);
      if (recoverIcon == null) {
        break missingId;
      }

      id = R.id.recover_layout;
      RelativeLayout recoverLayout = ViewBindings.findChildViewById(rootView, id);
      if (recoverLayout == null) {
        break missingId;
      }

      id = R.id.select_icon;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.select_layout;
      RelativeLayout selectLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectLayout == null) {
        break missingId;
      }

      return new RecycleMediaLayoutBinding(rootView, bottomLayout, bottomLine, deleteIcon,
          deleteLayout, menuIcon, menuLayout, recoverIcon, recoverLayout, selectIcon,
          selectLayout);
    }
    // Converts the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
