/*
 * Holds the views of a home feature item: an icon, two titles, a go arrow image and three cover
 * views, on a FrameLayout root that is also exposed as rootLayout. inflate creates the layout and
 * calls bind, which looks up seven children by id in a fixed order. It throws NullPointerException
 * with the first missing id's name, so no field of a returned binding is null.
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

public final class HomeFeatureItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView go;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View iconCover;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView title1;

  @NonNull
  public final View title1Cover;

  @NonNull
  public final TextView title2;

  @NonNull
  public final View title2Cover;

  /**
   * Private; the eight views reach it only through bind.
   */
  private HomeFeatureItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView go,
      @NonNull ImageView icon, @NonNull View iconCover, @NonNull FrameLayout rootLayout,
      @NonNull TextView title1, @NonNull View title1Cover, @NonNull TextView title2,
      @NonNull View title2Cover) {
    this.rootView = rootView;
    this.go = go;
    this.icon = icon;
    this.iconCover = iconCover;
    this.rootLayout = rootLayout;
    this.title1 = title1;
    this.title1Cover = title1Cover;
    this.title2 = title2;
    this.title2Cover = title2Cover;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFeatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The unattached inflate returns the item root that bind expects; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFeatureItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Order is go, icon, icon_cover, title1, title1_cover, title2, title2_cover; if icon_cover
      // and title2 are both absent, icon_cover is reported.
      ImageView go = ViewBindings.findChildViewById(rootView, R.id.go);
      if (go == null) {
        id = R.id.go;
        break missingId;
      }
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        id = R.id.icon;
        break missingId;
      }
      // The cover views are typed as plain View, so any view with that id satisfies the lookup,
      // while a view of another type under the ImageView or TextView ids fails with
      // ClassCastException on assignment.
      View iconCover = ViewBindings.findChildViewById(rootView, R.id.icon_cover);
      if (iconCover == null) {
        id = R.id.icon_cover;
        break missingId;
      }
      // Taken from the root rather than looked up, so rootLayout and getRoot are the same view; a
      // root that is not a FrameLayout throws ClassCastException here.
      FrameLayout rootLayout = (FrameLayout) rootView;

      TextView title1 = ViewBindings.findChildViewById(rootView, R.id.title1);
      if (title1 == null) {
        id = R.id.title1;
        break missingId;
      }
      View title1Cover = ViewBindings.findChildViewById(rootView, R.id.title1_cover);
      if (title1Cover == null) {
        id = R.id.title1_cover;
        break missingId;
      }
      TextView title2 = ViewBindings.findChildViewById(rootView, R.id.title2);
      if (title2 == null) {
        id = R.id.title2;
        break missingId;
      }
      View title2Cover = ViewBindings.findChildViewById(rootView, R.id.title2_cover);
      if (title2Cover == null) {
        id = R.id.title2_cover;
        break missingId;
      }
      return new HomeFeatureItemBinding((FrameLayout) rootView, go, icon, iconCover, rootLayout,
          title1, title1Cover, title2, title2Cover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
