/*
 * Binds the new_video_content layout, a RelativeLayout root holding a list and a ViewStub with the
 * id empty_tip. bind finds both by id and throws with the resource name of the first one that is
 * absent.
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

import com.talnovex.clean.R;

public final class NewVideoContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the stub itself. After ViewStub.inflate the stub removes itself from the hierarchy and
   * this field no longer refers to visible content, so callers need the view that inflate returns.
   */
  @NonNull
  public final ViewStub emptyTip;

  @NonNull
  public final ListView list;

  private NewVideoContentBinding(@NonNull RelativeLayout rootView, @NonNull ViewStub emptyTip,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.emptyTip = emptyTip;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewVideoContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewVideoContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_video_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewVideoContentBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // empty_tip is checked before list, so when both are missing the error names empty_tip.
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

      // The root is cast only now, after both lookups have succeeded.
      return new NewVideoContentBinding((RelativeLayout) rootView, emptyTip, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
