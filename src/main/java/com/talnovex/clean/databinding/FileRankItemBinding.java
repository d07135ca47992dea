/*
 * View binding for a largest-files row: inflate builds the row and passes it to bind. bind finds
 * the four required children and throws if any is absent, so a returned binding always has every
 * field set.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Binding for file_rank_item: one file of the largest-files list.
 */
public final class FileRankItemBinding implements ViewBinding {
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

  private FileRankItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView size,
      @NonNull ProgressBar videoProgress, @NonNull TextView compressTip) {
    this.rootView = rootView;
    this.name = name;
    this.size = size;
    this.videoProgress = videoProgress;
    this.compressTip = compressTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileRankItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params. With attachToParent true the
    // parent must not be null, since the row is added to it directly.
    View root = inflater.inflate(R.layout.file_rank_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileRankItemBinding bind(@NonNull View rootView) {
    // The order of these ids fixes the order of the views array, which the casts below rely on:
    // index 2 is video_progress and becomes the ProgressBar.
    int[] ids = {R.id.name, R.id.size, R.id.video_progress, R.id.compress_tip};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // Reports the missing id by its full resource name rather than its number; the loop stops
        // at the first missing view.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FileRankItemBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1],
        (ProgressBar) views[2], (TextView) views[3]);
  }
}
