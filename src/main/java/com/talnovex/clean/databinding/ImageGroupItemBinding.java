/*
 * Holds the views of the image_group_item layout: a header area, six rounded image slots, three
 * text views and the root itself. inflate creates the layout and passes its root to bind, which
 * checks each required child by id in the order the fields are declared. The root is exposed
 * twice, privately through getRoot and publicly as rootLayout, and both refer to the same object.
 * If any required child is missing, bind throws a NullPointerException that names the first
 * missing id, and no partial holder is ever returned.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.talnovex.clean.R;

public final class ImageGroupItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout headLayout;

  /**
   * image1 through image6 are six separate required slots; bind fails if even one of them is
   * missing from the layout.
   */
  @NonNull
  public final RoundedImageView image1;

  @NonNull
  public final RoundedImageView image2;

  @NonNull
  public final RoundedImageView image3;

  @NonNull
  public final RoundedImageView image4;

  @NonNull
  public final RoundedImageView image5;

  @NonNull
  public final RoundedImageView image6;

  @NonNull
  public final TextView num;

  /**
   * This is the root view itself, not a child found by lookup, so it is always the same object
   * that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView source;

  @NonNull
  public final TextView spaceSize;

  private ImageGroupItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headLayout, @NonNull RoundedImageView image1,
      @NonNull RoundedImageView image2, @NonNull RoundedImageView image3,
      @NonNull RoundedImageView image4, @NonNull RoundedImageView image5,
      @NonNull RoundedImageView image6, @NonNull TextView num,
      @NonNull RelativeLayout rootLayout, @NonNull TextView source,
      @NonNull TextView spaceSize) {
    this.rootView = rootView;
    this.headLayout = headLayout;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.image5 = image5;
    this.image6 = image6;
    this.num = num;
    this.rootLayout = rootLayout;
    this.source = source;
    this.spaceSize = spaceSize;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment happens below so the returned root
    // is always the inflated item.
    View root = inflater.inflate(R.layout.image_group_item, parent, false);
    // A true flag with a null parent throws at addView, so callers attaching the item must supply
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run head_layout, image1 to image6, num, source, space_size; if both image3 and num
    // are missing, the error names image3, because the first failure stops the search.
    missingId: {
      id = R.id.head_layout;
      RelativeLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.image1;
      RoundedImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      RoundedImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      RoundedImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.image4;
      RoundedImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.image5;
      RoundedImageView image5 = ViewBindings.findChildViewById(rootView, id);
      if (image5 == null) {
        break missingId;
      }

      id = R.id.image6;
      RoundedImageView image6 = ViewBindings.findChildViewById(rootView, id);
      if (image6 == null) {
        break missingId;
      }

      id = R.id.num;
      TextView num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      // No lookup or null check is needed here: the root is cast directly, and a root of another
      // type fails with a ClassCastException instead of the missing-view error.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.space_size;
      TextView spaceSize = ViewBindings.findChildViewById(rootView, id);
      if (spaceSize == null) {
        break missingId;
      }

      // The root cast repeats the one made for rootLayout, so both fields hold the same instance.
      return new ImageGroupItemBinding((RelativeLayout) rootView, headLayout, image1, image2,
          image3, image4, image5, image6, num, rootLayout, source, spaceSize);
    }
    // id still holds the id of the failed lookup, for example space_size if only that one was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
