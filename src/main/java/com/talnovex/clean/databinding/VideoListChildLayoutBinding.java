/*
 * Wraps video_list_child_layout, a LinearLayout root whose fifteen child views come in five kinds:
 * CheckBox, duration TextView, size TextView, ImageView and RelativeLayout, three of each with
 * suffixes 1 to 3. Callers inflate the layout or pass an inflated root to bind. bind looks up
 * every view and returns a fully populated instance or throws naming the first missing id. No
 * logic here links views that share a suffix, so any such pairing is up to callers.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class VideoListChildLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * checkbox1 to checkbox3 are separate CheckBox views. The binding keeps no shared checked state
   * among them.
   */
  @NonNull
  public final CheckBox checkbox1;

  @NonNull
  public final CheckBox checkbox2;

  @NonNull
  public final CheckBox checkbox3;

  @NonNull
  public final TextView duration1;

  @NonNull
  public final TextView duration2;

  @NonNull
  public final TextView duration3;

  @NonNull
  public final TextView size1;

  @NonNull
  public final TextView size2;

  @NonNull
  public final TextView size3;

  @NonNull
  public final ImageView video1;

  @NonNull
  public final ImageView video2;

  @NonNull
  public final ImageView video3;

  @NonNull
  public final RelativeLayout videoLayout1;

  @NonNull
  public final RelativeLayout videoLayout2;

  @NonNull
  public final RelativeLayout videoLayout3;

  /**
   * Private, so only bind creates instances. Argument order, grouped by kind and then suffix, must
   * match the call at the end of bind.
   */
  private VideoListChildLayoutBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox1,
      @NonNull CheckBox checkbox2, @NonNull CheckBox checkbox3, @NonNull TextView duration1,
      @NonNull TextView duration2, @NonNull TextView duration3, @NonNull TextView size1,
      @NonNull TextView size2, @NonNull TextView size3, @NonNull ImageView video1,
      @NonNull ImageView video2, @NonNull ImageView video3, @NonNull RelativeLayout videoLayout1,
      @NonNull RelativeLayout videoLayout2, @NonNull RelativeLayout videoLayout3) {
    this.rootView = rootView;
    this.checkbox1 = checkbox1;
    this.checkbox2 = checkbox2;
    this.checkbox3 = checkbox3;
    this.duration1 = duration1;
    this.duration2 = duration2;
    this.duration3 = duration3;
    this.size1 = size1;
    this.size2 = size2;
    this.size3 = size3;
    this.video1 = video1;
    this.video2 = video2;
    this.video3 = video3;
    this.videoLayout1 = videoLayout1;
    this.videoLayout2 = videoLayout2;
    this.videoLayout3 = videoLayout3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same LinearLayout that was passed to bind, exposed with its concrete type.
    return rootView;
  }

  @NonNull
  public static VideoListChildLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoListChildLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here. Adding to parent is the separate step below.
    View root = inflater.inflate(R.layout.video_list_child_layout, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoListChildLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // break statements leave this block and skip the return, so control reaches the error path
    // with id set to the lookup that failed.
    missingId: {
      // Lookups run kind by kind, all checkboxes before any duration, and so on. For example, with
      // both checkbox_2 and video_1 missing, the error names checkbox_2, because its lookup comes
      // earlier.
      id = R.id.checkbox_1;
      CheckBox checkbox1 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox1 == null) {
        break missingId;
      }

      id = R.id.checkbox_2;
      CheckBox checkbox2 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox2 == null) {
        break missingId;
      }

      id = R.id.checkbox_3;
      CheckBox checkbox3 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox3 == null) {
        break missingId;
      }

      id = R.id.duration_1;
      TextView duration1 = ViewBindings.findChildViewById(rootView, id);
      if (duration1 == null) {
        break missingId;
      }

      id = R.id.duration_2;
      TextView duration2 = ViewBindings.findChildViewById(rootView, id);
      if (duration2 == null) {
        break missingId;
      }

      id = R.id.duration_3;
      TextView duration3 = ViewBindings.findChildViewById(rootView, id);
      if (duration3 == null) {
        break missingId;
      }

      // These three ids are size1, size2 and size3 with no underscore, unlike the other numbered
      // ids. The Java field names are the same either way.
      id = R.id.size1;
      TextView size1 = ViewBindings.findChildViewById(rootView, id);
      if (size1 == null) {
        break missingId;
      }

      id = R.id.size2;
      TextView size2 = ViewBindings.findChildViewById(rootView, id);
      if (size2 == null) {
        break missingId;
      }

      id = R.id.size3;
      TextView size3 = ViewBindings.findChildViewById(rootView, id);
      if (size3 == null) {
        break missingId;
      }

      id = R.id.video_1;
      ImageView video1 = ViewBindings.findChildViewById(rootView, id);
      if (video1 == null) {
        break missingId;
      }

      id = R.id.video_2;
      ImageView video2 = ViewBindings.findChildViewById(rootView, id);
      if (video2 == null) {
        break missingId;
      }

      id = R.id.video_3;
      ImageView video3 = ViewBindings.findChildViewById(rootView, id);
      if (video3 == null) {
        break missingId;
      }

      id = R.id.video_layout_1;
      RelativeLayout videoLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout1 == null) {
        break missingId;
      }

      id = R.id.video_layout_2;
      RelativeLayout videoLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout2 == null) {
        break missingId;
      }

      id = R.id.video_layout_3;
      RelativeLayout videoLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout3 == null) {
        break missingId;
      }

      // Cast happens only once all fifteen lookups succeed. A root of another type throws
      // ClassCastException instead of a missing-id error.
      return new VideoListChildLayoutBinding((LinearLayout) rootView, checkbox1, checkbox2,
          checkbox3, duration1, duration2, duration3, size1, size2, size3, video1, video2, video3,
          videoLayout1, videoLayout2, videoLayout3);
    }
    // Converts the failing int id to its resource name and throws NullPointerException with that
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
