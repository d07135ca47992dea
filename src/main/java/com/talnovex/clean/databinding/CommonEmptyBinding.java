/*
 * Binds the common_empty layout, whose RelativeLayout root also serves as emptyLayout, and its one
 * child ImageView, music_loading. The inflate overloads create the views and pass the root to
 * bind. bind casts the root, then looks up the single child by id, and throws with its resource
 * name when the child is missing.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Use the {@link CommonEmptyBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 */
public final class CommonEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns the root itself.
   */
  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final ImageView musicLoading;

  private CommonEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout emptyLayout, @NonNull ImageView musicLoading) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.musicLoading = musicLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation, and addView attaches when
    // requested. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.common_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonEmptyBinding bind(@NonNull View rootView) {
    RelativeLayout emptyLayout;
    ImageView musicLoading;
    int id;
    missingId: {
      // No lookup happens here, so music_loading is the only id that can be reported missing. A
      // root that is not a RelativeLayout throws ClassCastException before that lookup.
      emptyLayout = (RelativeLayout) rootView;

      id = R.id.music_loading;
      musicLoading = ViewBindings.findChildViewById(rootView, id);
      if (musicLoading == null) {
        break missingId;
      }

      // rootView and emptyLayout receive the same object.
      return new CommonEmptyBinding((RelativeLayout) rootView, emptyLayout, musicLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
