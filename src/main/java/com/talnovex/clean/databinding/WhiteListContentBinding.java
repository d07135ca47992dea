/*
 * Wraps the white_list_content layout, a RelativeLayout root with five child views: an add Button,
 * an MKLoader, a loading RelativeLayout, a tip TextView and a ListView. Callers inflate the layout
 * or hand an existing root to bind. bind finds each child in order and either returns a fully
 * populated binding or throws naming the first missing id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

public final class WhiteListContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addWhite;

  /**
   * MKLoader is a loading-indicator view from the tuyenmonkey mkloader library, not a platform
   * widget.
   */
  @NonNull
  public final MKLoader imageLoading;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final TextView noWitheTip;

  /**
   * Typed as ListView, so rows come from an Adapter set on it by callers.
   */
  @NonNull
  public final ListView whiteList;

  private WhiteListContentBinding(@NonNull RelativeLayout rootView, @NonNull Button addWhite,
      @NonNull MKLoader imageLoading, @NonNull RelativeLayout loadingLayout,
      @NonNull TextView noWitheTip, @NonNull ListView whiteList) {
    this.rootView = rootView;
    this.addWhite = addWhite;
    this.imageLoading = imageLoading;
    this.loadingLayout = loadingLayout;
    this.noWitheTip = noWitheTip;
    this.whiteList = whiteList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhiteListContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhiteListContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. A true attachToParent adds the view below and requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.white_list_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhiteListContentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A break exits this block before the return, leaving id set to the lookup that failed.
    missingId: {
      // Children are checked in this order, so with both add_white and white_list absent, the
      // error names add_white.
      id = R.id.add_white;
      Button addWhite = ViewBindings.findChildViewById(rootView, id);
      if (addWhite == null) {
        break missingId;
      }

      id = R.id.image_loading;
      MKLoader imageLoading = ViewBindings.findChildViewById(rootView, id);
      if (imageLoading == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.no_withe_tip;
      TextView noWitheTip = ViewBindings.findChildViewById(rootView, id);
      if (noWitheTip == null) {
        break missingId;
      }

      // The same white_list id is a RelativeLayout in setting_content. Because each lookup
      // searches only this root's descendants, here it resolves to whatever view carries the id in
      // this layout, expected to be a ListView.
      id = R.id.white_list;
      ListView whiteList = ViewBindings.findChildViewById(rootView, id);
      if (whiteList == null) {
        break missingId;
      }

      // Cast after all five lookups succeed. A root of another type throws ClassCastException.
      return new WhiteListContentBinding((RelativeLayout) rootView, addWhite, imageLoading,
          loadingLayout, noWitheTip, whiteList);
    }
    // Builds the resource name of the missing id and throws it as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
