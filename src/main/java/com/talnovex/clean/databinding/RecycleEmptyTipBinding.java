/*
 * Binds the recycle_empty_tip layout, exposing its single ImageView child, musicLoading, with the
 * root RelativeLayout. inflate creates the tree unattached and adds it to the parent only if
 * asked. bind then finds the image by id and throws a NullPointerException naming the resource if
 * the image is missing.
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

public final class RecycleEmptyTipBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView musicLoading;

  private RecycleEmptyTipBinding(@NonNull RelativeLayout rootView, @NonNull ImageView musicLoading) {
    this.rootView = rootView;
    this.musicLoading = musicLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleEmptyTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleEmptyTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that bind always receives the inflated root rather
    // than the parent. addView below does the attaching when requested.
    View root = inflater.inflate(R.layout.recycle_empty_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleEmptyTipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.music_loading;
      ImageView musicLoading = ViewBindings.findChildViewById(rootView, id);
      if (musicLoading == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new RecycleEmptyTipBinding((RelativeLayout) rootView, musicLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
