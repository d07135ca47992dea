/*
 * Binds the backup_cloud_item layout: a RelativeLayout root, a head RelativeLayout and seven
 * TextViews, including title1 through title4. The inflate overloads create the views and delegate
 * to bind. bind resolves each child by id and exposes the results as final fields. rootLayout is
 * the root view itself, so it and getRoot() return the same object. A missing child ends binding
 * with an exception instead of a partly filled instance.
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

import com.talnovex.clean.R;

/**
 * Use the {@link BackupCloudItemBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link BackupCloudItemBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class BackupCloudItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout headLayout;

  @NonNull
  public final TextView num;

  /**
   * This is the same object as the root view, because bind casts the root rather than searching
   * for it.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView source;

  @NonNull
  public final TextView spaceSize;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView title4;

  private BackupCloudItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headLayout, @NonNull TextView num,
      @NonNull RelativeLayout rootLayout, @NonNull TextView source, @NonNull TextView spaceSize,
      @NonNull TextView title1, @NonNull TextView title2, @NonNull TextView title3,
      @NonNull TextView title4) {
    this.rootView = rootView;
    this.headLayout = headLayout;
    this.num = num;
    this.rootLayout = rootLayout;
    this.source = source;
    this.spaceSize = spaceSize;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.title4 = title4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupCloudItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupCloudItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root that parent's layout params without attaching it. A true
    // attachToParent needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.backup_cloud_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupCloudItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so on a break it names the view that was missing. The
    // order of the checks decides which view is reported when several are absent.
    missingId: {
      id = R.id.head_layout;
      RelativeLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.num;
      TextView num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      // No id is set and no check is made here, because the child lookup only searches beneath the
      // root and could not match the root itself. If the root is not a RelativeLayout, this cast
      // throws ClassCastException before the remaining lookups run.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.space_size;
      TextView spaceSize = ViewBindings.findChildViewById(rootView, id);
      if (spaceSize == null) {
        break missingId;
      }

      // title1 to title4 are checked in numeric order, so a layout lacking title2 and title4
      // reports title2.
      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.title4;
      TextView title4 = ViewBindings.findChildViewById(rootView, id);
      if (title4 == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as rootLayout, so both fields hold one
      // object.
      return new BackupCloudItemBinding((RelativeLayout) rootView, headLayout, num, rootLayout,
          source, spaceSize, title1, title2, title3, title4);
    }
    // Failure is reported as a NullPointerException naming the resource, e.g.
    // "com.talnovex.clean:id/title3", rather than as a null return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
