/*
 * Binds the cloud_fullscreen_image layout to its three children: a PinchImageView, an MKLoader and
 * a TextView, all under a RelativeLayout root. The inflate overloads create the view tree and hand
 * the root to bind. bind looks up iv, loading and wake_tip in that order and constructs the
 * binding only when all three exist. Otherwise it throws with the missing id's resource name.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.boycy815.pinchimageview.PinchImageView;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

/**
 * Use the {@link CloudFullscreenImageBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link CloudFullscreenImageBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class CloudFullscreenImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PinchImageView iv;

  @NonNull
  public final MKLoader loading;

  @NonNull
  public final TextView wakeTip;

  private CloudFullscreenImageBinding(@NonNull RelativeLayout rootView, @NonNull PinchImageView iv,
      @NonNull MKLoader loading, @NonNull TextView wakeTip) {
    this.rootView = rootView;
    this.iv = iv;
    this.loading = loading;
    this.wakeTip = wakeTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView afterwards, so the parent argument here only supplies
    // layout params. With a true flag, parent must not be null.
    View root = inflater.inflate(R.layout.cloud_fullscreen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudFullscreenImageBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup the current id is stored, so the exception after the block can name
    // exactly the view that was not found.
    missingId: {
      id = R.id.iv;
      PinchImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.loading;
      MKLoader loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.wake_tip;
      TextView wakeTip = ViewBindings.findChildViewById(rootView, id);
      if (wakeTip == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all three
      // lookups have succeeded.
      return new CloudFullscreenImageBinding((RelativeLayout) rootView, iv, loading, wakeTip);
    }
    // getResourceName turns the int id back into its package:type/name form. It throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
