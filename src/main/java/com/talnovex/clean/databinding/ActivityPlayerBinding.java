/*
 * Wraps the activity_player layout, whose RelativeLayout root holds seven required child views.
 * These are the backup, delete and share containers, the collect and guide images, the num text
 * and a vertical ViewPager2. bind looks up each child in a fixed order and builds the object only
 * when all seven are found. If any child is missing, bind throws at once and names the first
 * missing id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.talnovex.clean.R;

/** A ViewBinding type class for the activity_player layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backup;

  @NonNull
  public final ImageView collectImg;

  @NonNull
  public final RelativeLayout delete;

  @NonNull
  public final ImageView guide;

  @NonNull
  public final TextView num;

  @NonNull
  public final RelativeLayout share;

  @NonNull
  public final ViewPager2 verticalViewpager;

  private ActivityPlayerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout backup,
      @NonNull ImageView collectImg, @NonNull RelativeLayout delete, @NonNull ImageView guide,
      @NonNull TextView num, @NonNull RelativeLayout share, @NonNull ViewPager2 verticalViewpager) {
    this.rootView = rootView;
    this.backup = backup;
    this.collectImg = collectImg;
    this.delete = delete;
    this.guide = guide;
    this.num = num;
    this.share = share;
    this.verticalViewpager = verticalViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that it still holds the last id tried after a break.
    // The resource-name lookup below relies on that value.
    int id;
    // Every failed lookup breaks out of this block and skips the constructor call. Control only
    // reaches the return inside it when all seven views are found.
    missingId: {
      id = R.id.backup;
      // findChildViewById searches below the root and returns null when no view carries the id.
      // Each id is assigned just before its own lookup, which keeps id and the failing view in
      // step.
      RelativeLayout backup = ViewBindings.findChildViewById(rootView, id);
      if (backup == null) {
        break missingId;
      }

      id = R.id.collect_img;
      ImageView collectImg = ViewBindings.findChildViewById(rootView, id);
      if (collectImg == null) {
        break missingId;
      }

      id = R.id.delete;
      RelativeLayout delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.guide;
      ImageView guide = ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.num;
      TextView num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      id = R.id.share;
      RelativeLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.vertical_viewpager;
      ViewPager2 verticalViewpager = ViewBindings.findChildViewById(rootView, id);
      if (verticalViewpager == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes last, so a wrong root type only throws ClassCastException
      // after every child has been found.
      return new ActivityPlayerBinding((RelativeLayout) rootView, backup, collectImg, delete, guide,
          num, share, verticalViewpager);
    }
    // Example: if backup, collect_img and delete are found but guide is not, id still equals
    // R.id.guide here. The message then names the guide resource, and share, num and
    // vertical_viewpager are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
