/*
 * Binds the cloud_other_content layout: a ListView, a ViewStub and a TwinklingRefreshLayout under
 * a RelativeLayout root. The inflate overloads produce the views and pass the root to bind. bind
 * resolves doc_list_view, empty_tip and refreshLayout in that order and returns a binding only if
 * all are present. A missing view ends in a NullPointerException that carries the id's resource
 * name.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talnovex.clean.R;

/**
 * Use the {@link CloudOtherContentBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link CloudOtherContentBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class CloudOtherContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView docListView;

  /**
   * Bound as the ViewStub itself, so any views it holds appear only after the caller inflates the
   * stub.
   */
  @NonNull
  public final ViewStub emptyTip;

  @NonNull
  public final TwinklingRefreshLayout refreshLayout;

  private CloudOtherContentBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView docListView, @NonNull ViewStub emptyTip,
      @NonNull TwinklingRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.docListView = docListView;
    this.emptyTip = emptyTip;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudOtherContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudOtherContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only shapes the root's layout params, and addView
    // attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.cloud_other_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudOtherContentBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the latest lookup, so a break reports the view that failed.
    // Lookups go through ViewBindings.findChildViewById, which returns null when no child carries
    // the id.
    missingId: {
      id = R.id.doc_list_view;
      ListView docListView = ViewBindings.findChildViewById(rootView, id);
      if (docListView == null) {
        break missingId;
      }

      id = R.id.empty_tip;
      ViewStub emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      TwinklingRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a root of another type throws
      // ClassCastException even with all children found.
      return new CloudOtherContentBinding((RelativeLayout) rootView, docListView, emptyTip,
          refreshLayout);
    }
    // The int id is turned back into its resource name for the message. An id unknown to these
    // resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
