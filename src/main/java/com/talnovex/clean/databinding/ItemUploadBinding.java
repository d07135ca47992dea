/*
 * View binding for an upload queue row: inflate creates the row, and bind finds its five required
 * children, throwing on the first one missing. A binding that is returned therefore has every
 * field non-null.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Binding for item_upload: one queued file of the upload list.
 */
public final class ItemUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView size;

  @NonNull
  public final ProgressBar videoProgress;

  @NonNull
  public final TextView compressTip;

  @NonNull
  public final ImageView controllerBtn;

  private ItemUploadBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView size,
      @NonNull ProgressBar videoProgress, @NonNull TextView compressTip, @NonNull ImageView controllerBtn) {
    this.rootView = rootView;
    this.name = name;
    this.size = size;
    this.videoProgress = videoProgress;
    this.compressTip = compressTip;
    this.controllerBtn = controllerBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached, with the parent only lending layout params, and is added by
    // hand below. Passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUploadBinding bind(@NonNull View rootView) {
    // The views array follows this order and the casts rely on it: index 4 is controller_btn, cast
    // to ImageView, and index 0 is name, cast to TextView.
    int[] ids = {R.id.name, R.id.size, R.id.video_progress, R.id.compress_tip, R.id.controller_btn};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The missing view is reported by its resource name, not its number, in a
        // NullPointerException.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The root must be a LinearLayout for this cast to succeed.
    return new ItemUploadBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1],
        (ProgressBar) views[2], (TextView) views[3], (ImageView) views[4]);
  }
}
