/*
 * View binding for a queue row: inflate builds the row and hands it to bind, which looks up the
 * two buttons, the name and the progress views by id and wraps them with the root.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

/** View binding for compress_list_item: one file of the compress queue. */
public final class CompressListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button controllerBtn;

  @NonNull
  public final Button deleteBtn;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ProgressBar videoProgress;

  private CompressListItemBinding(@NonNull LinearLayout rootView, @NonNull Button controllerBtn,
      @NonNull Button deleteBtn, @NonNull TextView fileName, @NonNull ProgressBar videoProgress) {
    this.rootView = rootView;
    this.controllerBtn = controllerBtn;
    this.deleteBtn = deleteBtn;
    this.fileName = fileName;
    this.videoProgress = videoProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompressListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params. The row is
    // then added by hand below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.compress_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompressListItemBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout or the cast throws. Each child is taken just as findViewById
    // returns it, so an id that is missing leaves that field null.
    return new CompressListItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.controller_btn),
        rootView.findViewById(R.id.delete_btn), rootView.findViewById(R.id.file_name),
        rootView.findViewById(R.id.video_progress));
  }
}
