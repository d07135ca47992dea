/*
 * Binds the dialog_invite_vip_layout layout to an invite-code TextView, a positive button and two
 * title TextViews under a FrameLayout root. It looks up the same four ids, in the same order, as
 * DialogInviteCloudLayoutBinding, but against its own layout. The inflate overloads delegate to
 * bind, which constructs the binding only when every id resolves and otherwise throws.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/**
 * Use the {@link DialogInviteVipLayoutBinding#inflate} method to inflate and bind
 * to a layout file's views and create an instance of this class.
 * <p>
 * Use {@link DialogInviteVipLayoutBinding#bind(android.view.View)} when an instance
 * already exists for a layout file's views, such as from a {@code RecyclerView.ViewHolder}.
 */
public final class DialogInviteVipLayoutBinding implements ViewBinding {
  /**
   * getRoot() exposes this root as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView inviteCode;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  private DialogInviteVipLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView inviteCode, @NonNull Button positiveButton, @NonNull TextView title1,
      @NonNull TextView title2) {
    this.rootView = rootView;
    this.inviteCode = inviteCode;
    this.positiveButton = positiveButton;
    this.title1 = title1;
    this.title2 = title2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteVipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteVipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, and addView attaches the root when attachToParent
    // is true. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_invite_vip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteVipLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so when a break leaves the block, the message is built
    // from the id that failed.
    missingId: {
      id = R.id.invite_code;
      TextView inviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      // This cast throws ClassCastException if bind receives a root that is not a FrameLayout.
      return new DialogInviteVipLayoutBinding((FrameLayout) rootView, inviteCode, positiveButton,
          title1, title2);
    }
    // The missing view is reported by full resource name, e.g. "com.talnovex.clean:id/title2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
