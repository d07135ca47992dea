/*
 * Binds the file_browse_content layout: a RelativeLayout root holding a ListView for folders and a
 * ViewStub for an empty tip. It also holds a RadioGroup with phone and SD RadioButtons, a
 * TwinklingRefreshLayout, a scan view, a space size text, and a bottom bar with delete, menu and
 * select icon and layout pairs. Either inflate overload builds the tree and passes it to bind.
 * bind resolves fifteen children in a fixed order and builds the holder only when every lookup
 * succeeds, or throws naming the first id it could not find.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talnovex.clean.R;

public final class FileBrowseContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * In this layout bottom_layout is a RelativeLayout, while DocMediaLayoutBinding declares the
   * same id as a LinearLayout; each binding casts to the type its own layout uses.
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final RelativeLayout deleteLayout;

  /**
   * Holds the stub found at bind time. A ViewStub removes itself from its parent once inflated, so
   * bind must run before emptyTip is inflated, or the empty_tip lookup can fail.
   */
  @NonNull
  public final ViewStub emptyTip;

  @NonNull
  public final ListView folderList;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final RelativeLayout menuLayout;

  /**
   * The group and its two buttons are found by their own ids anywhere under the root, not through
   * the group, so each id must be present.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioGroupPhone;

  @NonNull
  public final RadioButton radioGroupSd;

  /**
   * Comes from the tkrefreshlayout library; the view with id refreshLayout must be of that class
   * or the typed lookup throws ClassCastException.
   */
  @NonNull
  public final TwinklingRefreshLayout refreshLayout;

  /**
   * Plain View, so any view class carrying the scan_view id satisfies the lookup.
   */
  @NonNull
  public final View scanView;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout selectLayout;

  /**
   * The only TextView in this binding; it is found by the space_size id.
   */
  @NonNull
  public final TextView spaceSize;

  private FileBrowseContentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull ImageView deleteIcon,
      @NonNull RelativeLayout deleteLayout, @NonNull ViewStub emptyTip,
      @NonNull ListView folderList, @NonNull ImageView menuIcon,
      @NonNull RelativeLayout menuLayout, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radioGroupPhone, @NonNull RadioButton radioGroupSd,
      @NonNull TwinklingRefreshLayout refreshLayout, @NonNull View scanView,
      @NonNull ImageView selectIcon, @NonNull RelativeLayout selectLayout,
      @NonNull TextView spaceSize) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.deleteIcon = deleteIcon;
    this.deleteLayout = deleteLayout;
    this.emptyTip = emptyTip;
    this.folderList = folderList;
    this.menuIcon = menuIcon;
    this.menuLayout = menuLayout;
    this.radioGroup = radioGroup;
    this.radioGroupPhone = radioGroupPhone;
    this.radioGroupSd = radioGroupSd;
    this.refreshLayout = refreshLayout;
    this.scanView = scanView;
    this.selectIcon = selectIcon;
    this.selectLayout = selectLayout;
    this.spaceSize = spaceSize;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileBrowseContentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent here applies no container layout params and skips attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileBrowseContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree; when attachToParent is true, the parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.file_browse_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileBrowseContentBinding bind(@NonNull View rootView) {
    int id;
    // Fifteen lookups run in declaration order, and the first null leaves the block. A layout
    // missing both scan_view and space_size reports only scan_view, because it is checked first,
    // and spaceSize is never looked up.
    missingId: {
      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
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

      // The typed lookup expects the view with id empty_tip to still be a ViewStub.
      id = R.id.empty_tip;
      ViewStub emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.folder_list;
      ListView folderList = ViewBindings.findChildViewById(rootView, id);
      if (folderList == null) {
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

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioGroupPhone;
      RadioButton radioGroupPhone = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPhone == null) {
        break missingId;
      }

      id = R.id.radioGroupSd;
      RadioButton radioGroupSd = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSd == null) {
        break missingId;
      }

      // This lookup uses the camel-case id refreshLayout, unlike the underscore ids around it; the
      // exception text shows whichever form the layout defines.
      id = R.id.refreshLayout;
      TwinklingRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.scan_view;
      View scanView = ViewBindings.findChildViewById(rootView, id);
      if (scanView == null) {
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

      id = R.id.space_size;
      TextView spaceSize = ViewBindings.findChildViewById(rootView, id);
      if (spaceSize == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all fifteen children are found, so a missing child
      // is reported before a wrong root class.
      return new FileBrowseContentBinding((RelativeLayout) rootView, bottomLayout, deleteIcon,
          deleteLayout, emptyTip, folderList, menuIcon, menuLayout, radioGroup, radioGroupPhone,
          radioGroupSd, refreshLayout, scanView, selectIcon, selectLayout, spaceSize);
    }
    // id holds the failed lookup, so the message names that one view rather than listing every
    // absent id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
