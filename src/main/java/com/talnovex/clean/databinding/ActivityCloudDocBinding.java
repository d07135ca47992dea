/*
 * Wraps the cloud document layout, exposing its RelativeLayout root and the MaterialSearchView
 * found under id search_view.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.talnovex.clean.R;

public final class ActivityCloudDocBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialSearchView searchView;

  private ActivityCloudDocBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialSearchView searchView) {
    this.rootView = rootView;
    this.searchView = searchView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudDocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches to parent only when requested.
    View root = inflater.inflate(R.layout.activity_cloud_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudDocBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so that, if search_view is absent, the break carries its id to
    // the error below.
    missingId: {
      id = R.id.search_view;
      MaterialSearchView searchView = ViewBindings.findChildViewById(rootView, R.id.search_view);
      if (searchView == null) {
        break missingId;
      }
      // Reached only when the search view exists; the root must be a RelativeLayout or the cast
      // throws.
      return new ActivityCloudDocBinding((RelativeLayout) rootView, searchView);
    }
    // getResourceName gives the readable name of the missing id for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
