/*
 * Binds one row of the move_item_layout resource. inflate creates its RelativeLayout root, and
 * bind resolves six child views by id: the folder image and path, the date and des texts, an app
 * logo and a white_list image. The root is exposed twice, once through getRoot and once as the
 * public rootLayout field, and both point to the same object.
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

public final class MoveItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView des;

  @NonNull
  public final ImageView folderImg;

  @NonNull
  public final TextView folderPath;

  /**
   * Same object as rootView. It is not looked up by id, so it can never trigger the missing-view
   * error.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView whiteList;

  private MoveItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appLogo,
      @NonNull TextView date, @NonNull TextView des, @NonNull ImageView folderImg,
      @NonNull TextView folderPath, @NonNull RelativeLayout rootLayout,
      @NonNull ImageView whiteList) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.date = date;
    this.des = des;
    this.folderImg = folderImg;
    this.folderPath = folderPath;
    this.rootLayout = rootLayout;
    this.whiteList = whiteList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoveItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here. The row is added to it only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.move_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveItemLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.app_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.des;
      TextView des = ViewBindings.findChildViewById(rootView, id);
      if (des == null) {
        break missingId;
      }

      id = R.id.folder_img;
      ImageView folderImg = ViewBindings.findChildViewById(rootView, id);
      if (folderImg == null) {
        break missingId;
      }

      id = R.id.folder_path;
      TextView folderPath = ViewBindings.findChildViewById(rootView, id);
      if (folderPath == null) {
        break missingId;
      }

      // Taken from rootView by a cast instead of a lookup, because findChildViewById only searches
      // below the root. id is not updated here. A root that is not a RelativeLayout fails with
      // ClassCastException at this point, before white_list is checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.white_list;
      ImageView whiteList = ViewBindings.findChildViewById(rootView, id);
      if (whiteList == null) {
        break missingId;
      }

      return new MoveItemLayoutBinding((RelativeLayout) rootView, appLogo, date, des, folderImg,
          folderPath, rootLayout, whiteList);
    }
    // For example, a row whose layout lacks white_list reports that id, since app_logo through
    // folder_path were all found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
