/*
 * Wraps the views of the image_gallery_full_screen layout so callers reach them through typed
 * fields instead of repeated lookups. Callers either inflate the layout, which hands the new root
 * to bind, or pass an already inflated view straight to bind. bind looks up the seven required
 * children by id in a fixed order and builds the holder only when every one is found. A missing
 * child ends in a NullPointerException naming the first absent id, and the root must be a
 * RelativeLayout because it is cast to one.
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

import com.talnovex.clean.R;
import com.talnovex.clean.widget.AutoNotifyViewPager;

public final class ImageGalleryFullScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backup;

  @NonNull
  public final ImageView collectImg;

  @NonNull
  public final RelativeLayout delete;

  @NonNull
  public final TextView position;

  @NonNull
  public final RelativeLayout share;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final AutoNotifyViewPager vp;

  private ImageGalleryFullScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backup, @NonNull ImageView collectImg,
      @NonNull RelativeLayout delete, @NonNull TextView position, @NonNull RelativeLayout share,
      @NonNull TextView tagText, @NonNull AutoNotifyViewPager vp) {
    this.rootView = rootView;
    this.backup = backup;
    this.collectImg = collectImg;
    this.delete = delete;
    this.position = position;
    this.share = share;
    this.tagText = tagText;
    this.vp = vp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageGalleryFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageGalleryFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // only supplies layout params and the call returns the layout's own root rather than the
    // parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.image_gallery_full_screen, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException at addView; the
    // one-argument inflate always passes null and false, so it never reaches this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageGalleryFullScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id just
    // searched for, so the code after the block can name exactly the view that was absent.
    missingId: {
      id = R.id.backup;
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

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.share;
      RelativeLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.tag_text;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = R.id.vp;
      AutoNotifyViewPager vp = ViewBindings.findChildViewById(rootView, id);
      if (vp == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; a root that is not a RelativeLayout fails
      // here with a ClassCastException, not the missing-view error.
      return new ImageGalleryFullScreenBinding((RelativeLayout) rootView, backup, collectImg,
          delete, position, share, tagText, vp);
    }
    // getResourceName turns the numeric id into its resource name, so the message shows a readable
    // name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
