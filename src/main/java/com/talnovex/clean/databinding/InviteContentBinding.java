/*
 * Binds the invite_content layout: a MaterialEditText and a Button inside a RelativeLayout root.
 * inflate builds the layout and passes its root to bind, which requires both children by id before
 * building the holder. If either child is missing, bind throws a NullPointerException naming the
 * missing id, and no holder is returned.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.talnovex.clean.R;

public final class InviteContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialEditText editText;

  @NonNull
  public final Button invite;

  private InviteContentBinding(@NonNull RelativeLayout rootView, @NonNull MaterialEditText editText,
      @NonNull Button invite) {
    this.rootView = rootView;
    this.editText = editText;
    this.invite = invite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attachment is done by hand below so the return
    // value is the inflated root, not the parent.
    View root = inflater.inflate(R.layout.invite_content, parent, false);
    // A true flag with a null parent throws at addView; the one-argument inflate avoids this by
    // passing null and false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // editText is looked up first, so when both children are absent the error names editText
      // rather than invite.
      id = R.id.editText;
      MaterialEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.invite;
      Button invite = ViewBindings.findChildViewById(rootView, id);
      if (invite == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a wrong root type whose children
      // are missing is reported as a missing view first.
      return new InviteContentBinding((RelativeLayout) rootView, editText, invite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
