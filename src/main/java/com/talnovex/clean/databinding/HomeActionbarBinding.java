/*
 * Holds the home action bar's views: a circular avatar, user name and user id labels, and a user
 * layout, all inside a RelativeLayout root. inflate builds the layout and calls bind, which looks
 * up the four children by id in order. It throws NullPointerException naming the first one
 * missing, so a returned binding never has a null field.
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

import com.talnovex.clean.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class HomeActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView userId;

  @NonNull
  public final RelativeLayout userLayout;

  @NonNull
  public final TextView userName;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private HomeActionbarBinding(@NonNull RelativeLayout rootView, @NonNull CircleImageView avatar,
      @NonNull TextView userId, @NonNull RelativeLayout userLayout, @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.userId = userId;
    this.userLayout = userLayout;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that its own root is what bind receives; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.home_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeActionbarBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Order is avatar, userId, user_layout, userName; if avatar and userName are both absent,
      // the message names avatar.
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
      if (avatar == null) {
        id = R.id.avatar;
        break missingId;
      }
      TextView userId = ViewBindings.findChildViewById(rootView, R.id.userId);
      if (userId == null) {
        id = R.id.userId;
        break missingId;
      }
      // user_layout is searched among the descendants rather than taken from the root, so the
      // layout must give that view this id.
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, R.id.user_layout);
      if (userLayout == null) {
        id = R.id.user_layout;
        break missingId;
      }
      TextView userName = ViewBindings.findChildViewById(rootView, R.id.userName);
      if (userName == null) {
        id = R.id.userName;
        break missingId;
      }
      // A root that is not a RelativeLayout throws ClassCastException here, after all lookups
      // pass.
      return new HomeActionbarBinding((RelativeLayout) rootView, avatar, userId, userLayout,
          userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
