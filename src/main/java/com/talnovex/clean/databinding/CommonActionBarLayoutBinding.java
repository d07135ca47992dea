/*
 * Binds the Toolbar from the common_action_bar_layout layout. This layout is inflated straight
 * into a parent the caller supplies, so the binding has no root of its own. inflate adds the
 * content to the parent and then binds that parent, making the parent the binding's root. bind
 * accepts any View and only requires a child with the toolbar id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

import java.util.Objects;

/**
 * Use the {@link CommonActionBarLayoutBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 */
public final class CommonActionBarLayoutBinding implements ViewBinding {
  /**
   * Typed as plain View, because the root is whatever view inflate or bind received, not a view
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar toolbar;

  private CommonActionBarLayoutBinding(@NonNull View rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required, because the layout is attached to it and the binding uses it as its
    // root.
    Objects.requireNonNull(parent, "parent");

    // With a non-null parent, this two-argument inflate attaches the inflated content to the
    // parent. That is why bind searches the parent for the toolbar.
    inflater.inflate(R.layout.common_action_bar_layout, parent);

    return bind(parent);
  }

  @NonNull
  public static CommonActionBarLayoutBinding bind(@NonNull View rootView) {
    Toolbar toolbar;
    int id;
    missingId: {
      id = R.id.toolbar;
      toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The view passed in becomes the root as given, with no cast, so any View type works if it
      // contains the toolbar.
      return new CommonActionBarLayoutBinding(rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
