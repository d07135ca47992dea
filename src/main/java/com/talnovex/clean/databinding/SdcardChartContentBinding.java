/*
 * Binds the sdcard_chart_content layout, exposing a FrameLayout chart container and the root
 * RelativeLayout under a second name. bind looks up only the container. If the container is
 * missing, a NullPointerException names its resource; otherwise the holder is built with the root
 * used twice.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class SdcardChartContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final RelativeLayout rootLayout;

  private SdcardChartContentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout chartContainer, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.chartContainer = chartContainer;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdcardChartContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdcardChartContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the new root even when a parent is given. The parent then
    // only supplies layout parameters unless attachToParent adds the view.
    View root = inflater.inflate(R.layout.sdcard_chart_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdcardChartContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.chartContainer;
      FrameLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      // There is no lookup for rootLayout: the root view is reused, so rootLayout and getRoot()
      // are the same object.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new SdcardChartContentBinding((RelativeLayout) rootView, chartContainer, rootLayout);
    }
    // Only the chartContainer id can reach this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
