/*
 * Holds the views of a home clean item card: an icon, a title, a progress bar and a clean button
 * on a FrameLayout root. inflate creates the layout and passes it to bind. bind finds each child
 * by id and throws NullPointerException naming the first missing id, so every field of a returned
 * binding is non-null.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class HomeCleanItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cleanBtn;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView title1;

  /**
   * Private; instances come only from bind.
   */
  private HomeCleanItemBinding(@NonNull FrameLayout rootView, @NonNull Button cleanBtn,
      @NonNull ImageView icon, @NonNull ProgressBar progress, @NonNull FrameLayout rootLayout,
      @NonNull TextView title1) {
    this.rootView = rootView;
    this.cleanBtn = cleanBtn;
    this.icon = icon;
    this.progress = progress;
    this.rootLayout = rootLayout;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCleanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCleanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the item's own root reaches bind; when attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.home_clean_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCleanItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Lookup order is clean_btn, icon, progress, title1; a layout lacking both icon and title1
      // reports icon.
      Button cleanBtn = ViewBindings.findChildViewById(rootView, R.id.clean_btn);
      if (cleanBtn == null) {
        id = R.id.clean_btn;
        break missingId;
      }
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        id = R.id.icon;
        break missingId;
      }
      ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progress == null) {
        id = R.id.progress;
        break missingId;
      }
      // rootLayout is the root view itself, not a lookup, so it equals getRoot; a root that is not
      // a FrameLayout throws ClassCastException here, before title1 is checked.
      FrameLayout rootLayout = (FrameLayout) rootView;

      TextView title1 = ViewBindings.findChildViewById(rootView, R.id.title1);
      if (title1 == null) {
        id = R.id.title1;
        break missingId;
      }
      return new HomeCleanItemBinding((FrameLayout) rootView, cleanBtn, icon, progress, rootLayout,
          title1);
    }
    // The message carries the full resource name of the missing id, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
