/*
 * Holds typed references to the views of the media_layout resource and builds them in one of two
 * ways. inflate adds the layout's views straight into a caller-supplied parent and then binds
 * against that parent, while bind alone looks up views in an existing hierarchy. Either way, bind
 * resolves all eighteen child views by id before constructing the object, so a returned binding
 * never has a null field. The root it reports is whatever view was passed to bind, which after
 * inflate is the parent itself rather than a view created from the layout.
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

import java.util.Objects;

public final class MediaLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final RelativeLayout deleteLayout;

  @NonNull
  public final LinearLayout mediaLayout;

  /**
   * Declared as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View mediaLine;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final RelativeLayout menuLayout;

  @NonNull
  public final ImageView recoverIcon;

  @NonNull
  public final RelativeLayout recoverLayout;

  @NonNull
  public final ImageView saveIcon;

  @NonNull
  public final RelativeLayout saveLayout;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout selectLayout;

  @NonNull
  public final ImageView sortIcon;

  @NonNull
  public final RelativeLayout sortLayout;

  @NonNull
  public final TextView sortType;

  @NonNull
  public final ImageView uploadIcon;

  @NonNull
  public final RelativeLayout uploadLayout;

  @NonNull
  public final TextView uploadTip;

  private MediaLayoutBinding(@NonNull View rootView, @NonNull ImageView deleteIcon,
      @NonNull RelativeLayout deleteLayout, @NonNull LinearLayout mediaLayout,
      @NonNull View mediaLine, @NonNull ImageView menuIcon, @NonNull RelativeLayout menuLayout,
      @NonNull ImageView recoverIcon, @NonNull RelativeLayout recoverLayout,
      @NonNull ImageView saveIcon, @NonNull RelativeLayout saveLayout,
      @NonNull ImageView selectIcon, @NonNull RelativeLayout selectLayout,
      @NonNull ImageView sortIcon, @NonNull RelativeLayout sortLayout, @NonNull TextView sortType,
      @NonNull ImageView uploadIcon, @NonNull RelativeLayout uploadLayout,
      @NonNull TextView uploadTip) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.deleteLayout = deleteLayout;
    this.mediaLayout = mediaLayout;
    this.mediaLine = mediaLine;
    this.menuIcon = menuIcon;
    this.menuLayout = menuLayout;
    this.recoverIcon = recoverIcon;
    this.recoverLayout = recoverLayout;
    this.saveIcon = saveIcon;
    this.saveLayout = saveLayout;
    this.selectIcon = selectIcon;
    this.selectLayout = selectLayout;
    this.sortIcon = sortIcon;
    this.sortLayout = sortLayout;
    this.sortType = sortType;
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
  public static MediaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the layout is inflated into parent and parent then becomes the
    // binding root; without a parent there is nothing to bind against.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, the two-argument inflate attaches the inflated views to parent. Its
    // return value is not kept, because bind searches parent instead.
    inflater.inflate(R.layout.media_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static MediaLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    // Lookups run in a fixed order, delete_icon first and upload_tip last. If save_icon is absent,
    // id holds save_icon when the block is left, and that id is the one reported even when later
    // views such as sort_type are missing too.
    missingId: {
      id = R.id.delete_icon;
      // findChildViewById searches below rootView, not rootView itself, and returns null when the
      // id is absent. The result is assigned to the declared type, so a view of another class
      // under that id fails with a ClassCastException.
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      RelativeLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.media_layout;
      LinearLayout mediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaLayout == null) {
        break missingId;
      }

      id = R.id.media_line;
      View mediaLine = ViewBindings.findChildViewById(rootView, id);
      if (mediaLine == null) {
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

      id = R.id.save_icon;
      ImageView saveIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = R.id.save_layout;
      RelativeLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveLayout == null) {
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

      id = R.id.sort_icon;
      ImageView sortIcon = ViewBindings.findChildViewById(rootView, id);
      if (sortIcon == null) {
        break missingId;
      }

      id = R.id.sort_layout;
      RelativeLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      id = R.id.sort_type;
      TextView sortType = ViewBindings.findChildViewById(rootView, id);
      if (sortType == null) {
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

      // Reached only when all eighteen lookups found a view.
      return new MediaLayoutBinding(rootView, deleteIcon, deleteLayout, mediaLayout, mediaLine,
          menuIcon, menuLayout, recoverIcon, recoverLayout, saveIcon, saveLayout, selectIcon,
          selectLayout, sortIcon, sortLayout, sortType, uploadIcon, uploadLayout, uploadTip);
    }
    // getResourceName turns the saved id into its package:type/entry name, so the message shows a
    // readable id. It throws Resources.NotFoundException itself if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here, at bind time, rather than at a later access to a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
