/*
 * Gives typed access to the folder list item layout, either by inflating it or by wrapping a view
 * that is already inflated. Both inflate overloads end in bind. bind looks up fourteen child views
 * by id and builds the binding only when every lookup succeeds, so a returned binding never holds
 * a null view. Otherwise it throws, naming the first missing id. The root RelativeLayout is stored
 * twice, as the private rootView returned by getRoot() and as the public rootLayout, and both
 * refer to the same object.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;
import com.talnovex.clean.widget.NumberProgressBar;

public final class FolderItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final ImageView appLogoV1;

  @NonNull
  public final ImageView appLogoV2;

  @NonNull
  public final ImageView appLogoV3;

  @NonNull
  public final ImageView appLogoV4;

  @NonNull
  public final Button checkbox;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView des;

  @NonNull
  public final ImageView folderImg;

  @NonNull
  public final TextView folderPath;

  @NonNull
  public final CheckBox moreCheck;

  @NonNull
  public final NumberProgressBar progress;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView whiteList;

  /**
   * Only bind calls this constructor, and only after every child lookup has returned a non-null
   * view, which is why all the parameters can be marked non-null.
   */
  private FolderItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appLogo,
      @NonNull ImageView appLogoV1, @NonNull ImageView appLogoV2, @NonNull ImageView appLogoV3,
      @NonNull ImageView appLogoV4, @NonNull Button checkbox, @NonNull TextView date,
      @NonNull TextView des, @NonNull ImageView folderImg, @NonNull TextView folderPath,
      @NonNull CheckBox moreCheck, @NonNull NumberProgressBar progress,
      @NonNull RelativeLayout rootLayout, @NonNull TextView time, @NonNull ImageView whiteList) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.appLogoV1 = appLogoV1;
    this.appLogoV2 = appLogoV2;
    this.appLogoV3 = appLogoV3;
    this.appLogoV4 = appLogoV4;
    this.checkbox = checkbox;
    this.date = date;
    this.des = des;
    this.folderImg = folderImg;
    this.folderPath = folderPath;
    this.moreCheck = moreCheck;
    this.progress = progress;
    this.rootLayout = rootLayout;
    this.time = time;
    this.whiteList = whiteList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no ViewGroup to build layout params from, so the item root's
   * layout_ attributes take effect only once the view is added to a container.
   */
  @NonNull
  public static FolderItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because an attaching inflate returns the parent rather
    // than the item root. The parent still supplies layout params, and when attachToParent is true
    // the parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.folder_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block is left early only through a break, and id still holds the lookup that
    // failed. For example, if the date view is absent, id equals R.id.date when control reaches
    // the code after the block.
    missingId: {
      id = R.id.app_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.app_logo_v1;
      ImageView appLogoV1 = ViewBindings.findChildViewById(rootView, id);
      if (appLogoV1 == null) {
        break missingId;
      }

      id = R.id.app_logo_v2;
      ImageView appLogoV2 = ViewBindings.findChildViewById(rootView, id);
      if (appLogoV2 == null) {
        break missingId;
      }

      id = R.id.app_logo_v3;
      ImageView appLogoV3 = ViewBindings.findChildViewById(rootView, id);
      if (appLogoV3 == null) {
        break missingId;
      }

      id = R.id.app_logo_v4;
      ImageView appLogoV4 = ViewBindings.findChildViewById(rootView, id);
      if (appLogoV4 == null) {
        break missingId;
      }

      id = R.id.checkbox;
      Button checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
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

      id = R.id.more_check;
      CheckBox moreCheck = ViewBindings.findChildViewById(rootView, id);
      if (moreCheck == null) {
        break missingId;
      }

      id = R.id.progress;
      NumberProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root view itself serves as rootLayout and is not searched for by id. A root that is
      // not a RelativeLayout fails here with a ClassCastException.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.white_list;
      ImageView whiteList = ViewBindings.findChildViewById(rootView, id);
      if (whiteList == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views. The same root object is passed as
      // both rootView and rootLayout.
      return new FolderItemLayoutBinding((RelativeLayout) rootView, appLogo, appLogoV1, appLogoV2,
          appLogoV3, appLogoV4, checkbox, date, des, folderImg, folderPath, moreCheck, progress,
          rootLayout, time, whiteList);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing time
    // view produces a message ending in id/time instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
