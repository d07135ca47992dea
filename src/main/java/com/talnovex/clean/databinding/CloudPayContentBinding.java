/*
 * Binds the cloud_pay_content layout: three numbered buttons, a chooser LinearLayout and a reward
 * button, all under a RelativeLayout root. The inflate overloads create the views and delegate to
 * bind. bind resolves the five children in a fixed order and only then constructs the binding. If
 * one is absent, it throws with that view's resource name rather than returning a partial object.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Use the {@link CloudPayContentBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link CloudPayContentBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class CloudPayContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.btn_1. The fields drop the underscore, so btn_1, btn_2 and btn_3 map to btn1,
   * btn2 and btn3.
   */
  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final LinearLayout chooseLayout;

  /**
   * Bound from R.id.reward_btn, with the words swapped into camel case.
   */
  @NonNull
  public final Button rewardBtn;

  private CloudPayContentBinding(@NonNull RelativeLayout rootView, @NonNull Button btn1,
      @NonNull Button btn2, @NonNull Button btn3, @NonNull LinearLayout chooseLayout,
      @NonNull Button rewardBtn) {
    this.rootView = rootView;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.chooseLayout = chooseLayout;
    this.rewardBtn = rewardBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudPayContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudPayContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching happens through addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cloud_pay_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudPayContentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break carries the id of the missing view out of the
    // block. With btn_1 and btn_3 both absent, btn_1 is reported.
    missingId: {
      id = R.id.btn_1;
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn_2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn_3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.choose_layout;
      LinearLayout chooseLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseLayout == null) {
        break missingId;
      }

      id = R.id.reward_btn;
      Button rewardBtn = ViewBindings.findChildViewById(rootView, id);
      if (rewardBtn == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a RelativeLayout, even though
      // every child was found.
      return new CloudPayContentBinding((RelativeLayout) rootView, btn1, btn2, btn3, chooseLayout,
          rewardBtn);
    }
    // The message names the missing view in package:type/name form, e.g. "com.talnovex.clean:id/btn_2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
