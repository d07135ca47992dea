/*
 * Binds the loading_layout2 layout: a RelativeLayout root, also exposed as loadingLayout, that
 * holds one required ProgressBar. inflate builds the layout and passes its root to bind, which
 * casts the root and then looks up the progress bar by id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class LoadingLayout2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  private LoadingLayout2Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout loadingLayout, @NonNull ProgressBar loadingProgress) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.loadingProgress = loadingProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root is returned rather than the parent; it is added to
    // the parent below only on request.
    View root = inflater.inflate(R.layout.loading_layout2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingLayout2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before the lookup, so a root of the wrong type fails with a
      // ClassCastException even when the progress bar is present.
      RelativeLayout loadingLayout = (RelativeLayout) rootView;

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      // A missing progress bar leaves id set to loading_progress, which is then reported by name.
      if (loadingProgress == null) {
        break missingId;
      }

      // loadingLayout and the private root are the same object, so getRoot and loadingLayout
      // always return the same view.
      return new LoadingLayout2Binding((RelativeLayout) rootView, loadingLayout, loadingProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
