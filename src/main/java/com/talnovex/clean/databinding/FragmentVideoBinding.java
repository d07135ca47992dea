/*
 * Binds the video fragment layout, which has a RelativeLayout root. bind finds four children by
 * id: an MKLoader, a ProgressBar, a TextureView and a TextView. It returns the binding only when
 * all four are present, so no field is ever null. If a view is missing, the id recorded before the
 * failed lookup names the resource in the thrown message. Both inflate overloads finish through
 * bind.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

public final class FragmentVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MKLoader appLoading;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final TextView wakeTip;

  private FragmentVideoBinding(@NonNull RelativeLayout rootView, @NonNull MKLoader appLoading,
      @NonNull ProgressBar progress, @NonNull TextureView textureView, @NonNull TextView wakeTip) {
    this.rootView = rootView;
    this.appLoading = appLoading;
    this.progress = progress;
    this.textureView = textureView;
    this.wakeTip = wakeTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so the RelativeLayout root comes back rather than the parent,
    // and the parent is still used for layout params. The parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to that view's id. For example, a missing
    // texture_view leaves id equal to R.id.texture_view.
    missingId: {
      id = R.id.app_loading;
      MKLoader appLoading = ViewBindings.findChildViewById(rootView, id);
      if (appLoading == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.texture_view;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.wake_tip;
      TextView wakeTip = ViewBindings.findChildViewById(rootView, id);
      if (wakeTip == null) {
        break missingId;
      }

      // Reached only after all four lookups returned views. The root is cast to RelativeLayout,
      // which fails for any other root type.
      return new FragmentVideoBinding((RelativeLayout) rootView, appLoading, progress, textureView,
          wakeTip);
    }
    // Turns the failing numeric id into its full resource name, so a missing wake_tip view yields
    // a message ending in id/wake_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
