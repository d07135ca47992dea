/*
 * Binds the loading_layout layout: an MKLoader child inside a RelativeLayout root that is also
 * exposed as loadingLayout. inflate builds the layout and passes its root to bind, which requires
 * the loader by id and then casts the root.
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

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

public final class LoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MKLoader appLoading;

  @NonNull
  public final RelativeLayout loadingLayout;

  private LoadingLayoutBinding(@NonNull RelativeLayout rootView, @NonNull MKLoader appLoading,
      @NonNull RelativeLayout loadingLayout) {
    this.rootView = rootView;
    this.appLoading = appLoading;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done explicitly below, and a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.loading_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The loader is looked up before the root is cast, so a missing loader is reported as a
      // missing view even when the root has the wrong type.
      id = R.id.app_loading;
      MKLoader appLoading = ViewBindings.findChildViewById(rootView, id);
      if (appLoading == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, so loadingLayout is always the same view that
      // getRoot returns.
      RelativeLayout loadingLayout = (RelativeLayout) rootView;

      return new LoadingLayoutBinding((RelativeLayout) rootView, appLoading, loadingLayout);
    }
    // Only the app_loading lookup can break out of the block, so this message always names that
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
