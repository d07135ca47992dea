/*
 * Binds the move_content layout: inflate creates its RelativeLayout root, optionally adds it to a
 * parent, and then bind resolves eight child views. These include a loader from the mkloader
 * library, a folder list, a copy button and a radio group with two buttons. All lookups finish
 * before anything is constructed, so a binding is either complete or not created at all. The first
 * id not found is reported by its resource name.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

public final class MoveContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MKLoader appLoading;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final Button copy;

  @NonNull
  public final ListView folderList;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioGroupPhone;

  @NonNull
  public final RadioButton radioGroupSd;

  @NonNull
  public final TextView scanAppNum;

  private MoveContentBinding(@NonNull RelativeLayout rootView, @NonNull MKLoader appLoading,
      @NonNull RelativeLayout bottomLayout, @NonNull Button copy, @NonNull ListView folderList,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioGroupPhone,
      @NonNull RadioButton radioGroupSd, @NonNull TextView scanAppNum) {
    this.rootView = rootView;
    this.appLoading = appLoading;
    this.bottomLayout = bottomLayout;
    this.copy = copy;
    this.folderList = folderList;
    this.radioGroup = radioGroup;
    this.radioGroupPhone = radioGroupPhone;
    this.radioGroupSd = radioGroupSd;
    this.scanAppNum = scanAppNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoveContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the root is added at most once, by addView below. parent still
    // supplies layout params during inflation and may be null when attachToParent is false.
    View root = inflater.inflate(R.layout.move_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveContentBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    // The order of the checks decides which id is named on failure. If both folder_list and
    // scan_app_num are absent, folder_list is reported because it is checked first.
    missingId: {
      id = R.id.app_loading;
      MKLoader appLoading = ViewBindings.findChildViewById(rootView, id);
      if (appLoading == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.copy;
      Button copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.folder_list;
      ListView folderList = ViewBindings.findChildViewById(rootView, id);
      if (folderList == null) {
        break missingId;
      }

      // These three ids are camelCase in the resources, unlike the snake_case ids around them, so
      // renaming them in the layout means editing these references.
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioGroupPhone;
      RadioButton radioGroupPhone = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPhone == null) {
        break missingId;
      }

      id = R.id.radioGroupSd;
      RadioButton radioGroupSd = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSd == null) {
        break missingId;
      }

      id = R.id.scan_app_num;
      TextView scanAppNum = ViewBindings.findChildViewById(rootView, id);
      if (scanAppNum == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes only after every lookup has succeeded. A root of another
      // type therefore fails with ClassCastException rather than with a missing-view error.
      return new MoveContentBinding((RelativeLayout) rootView, appLoading, bottomLayout, copy,
          folderList, radioGroup, radioGroupPhone, radioGroupSd, scanAppNum);
    }
    // getResourceName gives the package:type/entry form of the id that was saved when the block
    // was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
