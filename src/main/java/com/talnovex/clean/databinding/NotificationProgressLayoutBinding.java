/*
 * Binds the notification_progress_layout resource, a LinearLayout root holding a ProgressBar and
 * three TextViews with ids for a title and two content lines. inflate builds the root with attach
 * set to false and adds it to parent only on request. bind then resolves the four children in a
 * fixed order and constructs the binding once all are found; otherwise it throws with the resource
 * name of the first missing id.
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

public final class NotificationProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar notificationProgressLayoutPb;

  @NonNull
  public final TextView notificationProgressLayoutTvContent;

  /**
   * A second content line with its own id, notification_progress_layout_tv_content2, separate from
   * tv_content; the two are looked up independently.
   */
  @NonNull
  public final TextView notificationProgressLayoutTvContent2;

  @NonNull
  public final TextView notificationProgressLayoutTvTitle;

  private NotificationProgressLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar notificationProgressLayoutPb,
      @NonNull TextView notificationProgressLayoutTvContent,
      @NonNull TextView notificationProgressLayoutTvContent2,
      @NonNull TextView notificationProgressLayoutTvTitle) {
    this.rootView = rootView;
    this.notificationProgressLayoutPb = notificationProgressLayoutPb;
    this.notificationProgressLayoutTvContent = notificationProgressLayoutTvContent;
    this.notificationProgressLayoutTvContent2 = notificationProgressLayoutTvContent2;
    this.notificationProgressLayoutTvTitle = notificationProgressLayoutTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it below.
    View root = inflater.inflate(R.layout.notification_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationProgressLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The progress bar is checked first and the title last, so in a tree missing both tv_content
      // and tv_title the message reports tv_content.
      id = R.id.notification_progress_layout_pb;
      ProgressBar notificationProgressLayoutPb = ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressLayoutPb == null) {
        break missingId;
      }

      id = R.id.notification_progress_layout_tv_content;
      TextView notificationProgressLayoutTvContent = ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressLayoutTvContent == null) {
        break missingId;
      }

      id = R.id.notification_progress_layout_tv_content2;
      TextView notificationProgressLayoutTvContent2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressLayoutTvContent2 == null) {
        break missingId;
      }

      id = R.id.notification_progress_layout_tv_title;
      TextView notificationProgressLayoutTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationProgressLayoutTvTitle == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all four lookups, so a root of another type
      // throws ClassCastException instead of the missing-view error.
      return new NotificationProgressLayoutBinding((LinearLayout) rootView,
          notificationProgressLayoutPb, notificationProgressLayoutTvContent,
          notificationProgressLayoutTvContent2, notificationProgressLayoutTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
