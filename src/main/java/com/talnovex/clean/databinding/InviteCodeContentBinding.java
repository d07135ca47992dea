/*
 * Wraps the invite_code_content layout by its root alone; no child views are exposed, so bind does
 * no id lookups. inflate builds the layout and hands the root to bind.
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

import java.util.Objects;

public final class InviteCodeContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private InviteCodeContentBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteCodeContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteCodeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attachment is done explicitly so the
    // returned holder always wraps the inflated root.
    View root = inflater.inflate(R.layout.invite_code_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteCodeContentBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only validation; a null view fails here with
    // the message "rootView" before the cast is reached.
    Objects.requireNonNull(rootView, "rootView");

    // A root of any type other than RelativeLayout fails this cast with a ClassCastException.
    return new InviteCodeContentBinding((RelativeLayout) rootView);
  }
}
