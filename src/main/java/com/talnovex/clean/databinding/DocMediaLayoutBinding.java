/*
 * Binds doc_media_layout, which is inflated straight into a caller's container instead of as a
 * standalone tree, so the container itself becomes the root. The holder exposes a bottom
 * LinearLayout with its line view, an icon and a RelativeLayout for each of delete, menu, select
 * and upload, and an upload tip text. Only a two-argument inflate exists, and its parent is
 * mandatory. That inflate attaches the content first and then calls bind on the parent, which
 * resolves eleven children in order or throws with the first missing id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class DocMediaLayoutBinding implements ViewBinding {
  /**
   * Stored as plain View because the root is whatever container the content was inflated into; no
   * cast is applied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final View bottomLayoutLine;

  @NonNull
  public final ImageView deleteIcon;

  /**
   * Each action's icon and its RelativeLayout are looked up by separate ids, so both must exist
   * for bind to succeed.
   */
  @NonNull
  public final RelativeLayout deleteLayout;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final RelativeLayout menuLayout;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout selectLayout;

  @NonNull
  public final ImageView uploadIcon;

  @NonNull
  public final RelativeLayout uploadLayout;

  /**
   * The only TextView in this binding; it is found by the upload_tip id.
   */
  @NonNull
  public final TextView uploadTip;

  private DocMediaLayoutBinding(@NonNull View rootView, @NonNull LinearLayout bottomLayout,
      @NonNull View bottomLayoutLine, @NonNull ImageView deleteIcon,
      @NonNull RelativeLayout deleteLayout, @NonNull ImageView menuIcon,
      @NonNull RelativeLayout menuLayout, @NonNull ImageView selectIcon,
      @NonNull RelativeLayout selectLayout, @NonNull ImageView uploadIcon,
      @NonNull RelativeLayout uploadLayout, @NonNull TextView uploadTip) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.bottomLayoutLine = bottomLayoutLine;
    this.deleteIcon = deleteIcon;
    this.deleteLayout = deleteLayout;
    this.menuIcon = menuIcon;
    this.menuLayout = menuLayout;
    this.selectIcon = selectIcon;
    this.selectLayout = selectLayout;
    this.uploadIcon = uploadIcon;
    this.uploadLayout = uploadLayout;
    this.uploadTip = uploadTip;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DocMediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The null check fails early with the message "parent". Without a parent, the two-argument
    // inflate would return a detached tree, and the bind(parent) call below could not run.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument form attaches the content to parent and returns parent; its result is
    // ignored because bind searches under parent anyway.
    inflater.inflate(R.layout.doc_media_layout, parent);
    // Binding the parent makes getRoot return the caller's container. It also means the ids are
    // searched among all of the container's descendants, not only the newly inflated ones.
    return bind(parent);
  }

  @NonNull
  public static DocMediaLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Eleven lookups run in a fixed order. For example, a layout missing both menu_icon and
    // upload_tip reports only menu_icon, because the block is left at the first miss.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottom_layout_line;
      View bottomLayoutLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayoutLine == null) {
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

      id = R.id.upload_icon;
      ImageView uploadIcon = ViewBindings.findChildViewById(rootView, id);
      if (uploadIcon == null) {
        break missingId;
      }

      id = R.id.upload_layout;
      RelativeLayout uploadLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadLayout == null) {
        break missingId;
      }

      id = R.id.upload_tip;
      TextView uploadTip = ViewBindings.findChildViewById(rootView, id);
      if (uploadTip == null) {
        break missingId;
      }

      // The root is passed without a cast because this binding keeps it as View.
      return new DocMediaLayoutBinding(rootView, bottomLayout, bottomLayoutLine, deleteIcon,
          deleteLayout, menuIcon, menuLayout, selectIcon, selectLayout, uploadIcon, uploadLayout,
          uploadTip);
    }
    // id still holds the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
