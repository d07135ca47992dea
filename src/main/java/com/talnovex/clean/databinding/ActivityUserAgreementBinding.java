/*
 * Wraps the activity_user_agreement layout, whose root is a RelativeLayout and which exposes no
 * child views. The inflate methods end in bind, and getRoot returns whatever root bind received.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

/** A ViewBinding type class for the activity_user_agreement layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class ActivityUserAgreementBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  private ActivityUserAgreementBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards lets the parent shape the layout params
    // without attaching. A true flag paired with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAgreementBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast is the only check on the root's type; any class other than RelativeLayout throws
    // ClassCastException.
    return new ActivityUserAgreementBinding((RelativeLayout) rootView);
  }
}
