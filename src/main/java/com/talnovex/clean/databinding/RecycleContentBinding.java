/*
 * Binds the recycle_content layout, exposing a ViewStub, a ListView and the root RelativeLayout.
 * bind looks up the stub first, then the list, and stops at the first one missing. In that case it
 * throws a NullPointerException naming the missing resource.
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

public final class RecycleContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewStub emptyTip;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RelativeLayout rootLayout;

  private RecycleContentBinding(@NonNull RelativeLayout rootView, @NonNull ViewStub emptyTip,
      @NonNull ListView listView, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.emptyTip = emptyTip;
    this.listView = listView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycle_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The stub itself is kept, not the view it inflates. Once inflated, a ViewStub removes
      // itself from the hierarchy, so this field then no longer refers to anything on screen.
      id = R.id.empty_tip;
      ViewStub emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // rootLayout is not searched for. It is the root view cast again, so it needs no null check
      // and is the same object getRoot() returns.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new RecycleContentBinding((RelativeLayout) rootView, emptyTip, listView, rootLayout);
    }
    // id holds whichever lookup failed. For example, if the stub was found but listView was not,
    // the message names the listView resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
