/*
 * Binds the views of the backup_cloud_content layout to typed final fields, so callers reach its
 * bottom RelativeLayout, two TextViews, a ViewStub, a ListView and a ProgressBar without looking
 * them up. Both inflate overloads create the view tree and pass its root to bind. bind looks up
 * each child by id in a fixed order. It builds the instance only when all six are found; otherwise
 * it throws, naming the first id it could not find.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Use the {@link BackupCloudContentBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link BackupCloudContentBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class BackupCloudContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView cloudId;

  /**
   * The ViewStub itself is kept, so the views it stands for exist only after a caller inflates the
   * stub.
   */
  @NonNull
  public final ViewStub emptyTip;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView loginTip;

  @NonNull
  public final ProgressBar sizeProgress;

  private BackupCloudContentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView cloudId, @NonNull ViewStub emptyTip,
      @NonNull ListView list, @NonNull TextView loginTip, @NonNull ProgressBar sizeProgress) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.cloudId = cloudId;
    this.emptyTip = emptyTip;
    this.list = list;
    this.loginTip = loginTip;
    this.sizeProgress = sizeProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupCloudContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupCloudContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params, and addView below does
    // the attaching. A true attachToParent with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.backup_cloud_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupCloudContentBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so after a break, id still holds the view that was not
    // found. If several views are missing, the first one in this order is the one reported.
    missingId: {
      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cloud_id;
      TextView cloudId = ViewBindings.findChildViewById(rootView, id);
      if (cloudId == null) {
        break missingId;
      }

      id = R.id.empty_tip;
      ViewStub emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.login_tip;
      TextView loginTip = ViewBindings.findChildViewById(rootView, id);
      if (loginTip == null) {
        break missingId;
      }

      id = R.id.size_progress;
      ProgressBar sizeProgress = ViewBindings.findChildViewById(rootView, id);
      if (sizeProgress == null) {
        break missingId;
      }

      // Even when every child was found, this cast throws ClassCastException if bind was given a
      // root that is not a RelativeLayout.
      return new BackupCloudContentBinding((RelativeLayout) rootView, bottomLayout, cloudId,
          emptyTip, list, loginTip, sizeProgress);
    }
    // The message carries the full resource name, e.g. "com.talnovex.clean:id/cloud_id".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
