/*
 * Binds the dialog_review_layout resource: a FrameLayout root with a center view, two title texts,
 * an occupy_txt text, a storage_chart image and two buttons. inflate creates the tree, attaches it
 * only when asked, and passes it to bind. bind requires all seven children. It returns the holder
 * when each lookup succeeds and otherwise throws with the resource name of the first absent id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class DialogReviewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any view class carrying the center id satisfies the lookup.
   */
  @NonNull
  public final View center;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final TextView occupyTxt;

  @NonNull
  public final Button positiveButton;

  /**
   * Must be an ImageView in the layout, or the typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView storageChart;

  /**
   * title and title1 are separate TextViews with their own ids; both must be present.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView title1;

  private DialogReviewLayoutBinding(@NonNull FrameLayout rootView, @NonNull View center,
      @NonNull Button negativeButton, @NonNull TextView occupyTxt, @NonNull Button positiveButton,
      @NonNull ImageView storageChart, @NonNull TextView title, @NonNull TextView title1) {
    this.rootView = rootView;
    this.center = center;
    this.negativeButton = negativeButton;
    this.occupyTxt = occupyTxt;
    this.positiveButton = positiveButton;
    this.storageChart = storageChart;
    this.title = title;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the parent's layout params and still leaves the caller in
    // control of adding the view.
    View root = inflater.inflate(R.layout.dialog_review_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReviewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in order, and any null exits the block with id left on the failed one. A
    // layout lacking only title1 passes six checks and reports id/title1.
    missingId: {
      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.occupy_txt;
      TextView occupyTxt = ViewBindings.findChildViewById(rootView, id);
      if (occupyTxt == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.storage_chart;
      ImageView storageChart = ViewBindings.findChildViewById(rootView, id);
      if (storageChart == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      // The FrameLayout cast runs last, so a missing child is always reported ahead of a wrong
      // root class.
      return new DialogReviewLayoutBinding((FrameLayout) rootView, center, negativeButton,
          occupyTxt, positiveButton, storageChart, title, title1);
    }
    // The id left by the last lookup becomes the name shown in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
