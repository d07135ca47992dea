/*
 * Binds the about-content layout: inflate creates the RelativeLayout root, and bind looks up the
 * good, thank, version_info and version_name children by id and keeps them in public final fields.
 * If any child is absent, bind throws a NullPointerException that names that view's resource.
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

public final class ActivityAboutContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout good;

  @NonNull
  public final RelativeLayout thank;

  @NonNull
  public final RelativeLayout versionInfo;

  @NonNull
  public final TextView versionName;

  private ActivityAboutContentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout good, @NonNull RelativeLayout thank,
      @NonNull RelativeLayout versionInfo, @NonNull TextView versionName) {
    this.rootView = rootView;
    this.good = good;
    this.thank = thank;
    this.versionInfo = versionInfo;
    this.versionName = versionName;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_about_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so breaking out of this block leaves id on the first view
    // that was not found; if good exists but thank does not, the error names R.id.thank.
    missingId: {
      id = R.id.good;
      RelativeLayout good = ViewBindings.findChildViewById(rootView, R.id.good);
      if (good == null) {
        break missingId;
      }

      id = R.id.thank;
      RelativeLayout thank = ViewBindings.findChildViewById(rootView, R.id.thank);
      if (thank == null) {
        break missingId;
      }

      id = R.id.version_info;
      RelativeLayout versionInfo = ViewBindings.findChildViewById(rootView, R.id.version_info);
      if (versionInfo == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = ViewBindings.findChildViewById(rootView, R.id.version_name);
      if (versionName == null) {
        break missingId;
      }

      // Reached only when all four views were found.
      return new ActivityAboutContentBinding((RelativeLayout) rootView, good, thank, versionInfo,
          versionName);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
