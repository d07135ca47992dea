/*
 * Wraps the activity_splash layout, whose RelativeLayout root holds sixteen required child views.
 * Among them are an agreement checkbox, several texts, entry and retry buttons, a loader, a
 * shimmer container and disconnect and first-entry layouts. bind looks up each child in a fixed
 * order and stops at the first one missing. It then throws a NullPointerException naming that id.
 * The rootLayout field is not looked up at all; it is the root itself. getRoot and rootLayout
 * therefore give the same object.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

/** A ViewBinding type class for the activity_splash layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class ActivitySplashBinding implements ViewBinding {
  // Also passed as rootLayout, so rootView and rootLayout are one view.
  @NonNull private final RelativeLayout rootView;

  @NonNull
  public final CheckBox agree;

  @NonNull
  public final TextView and;

  @NonNull
  public final View centerView;

  @NonNull
  public final TextView company;

  @NonNull
  public final ImageView disconnectIcon;

  @NonNull
  public final RelativeLayout disconnectLayout;

  @NonNull
  public final TextView exit;

  @NonNull
  public final RelativeLayout firstIntoLayout;

  @NonNull
  public final Button into;

  @NonNull
  public final MKLoader loading;

  @NonNull
  public final TextView privateList;

  @NonNull
  public final TextView privateTip;

  @NonNull
  public final Button retry;

  // Holds the same object as getRoot(), because bind fills it by casting the root rather than by
  // searching the children.
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerText;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextView versionName;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox agree,
      @NonNull TextView and, @NonNull View centerView, @NonNull TextView company,
      @NonNull ImageView disconnectIcon, @NonNull RelativeLayout disconnectLayout,
      @NonNull TextView exit, @NonNull RelativeLayout firstIntoLayout, @NonNull Button into,
      @NonNull MKLoader loading, @NonNull TextView privateList, @NonNull TextView privateTip,
      @NonNull Button retry, @NonNull RelativeLayout rootLayout,
      @NonNull ShimmerFrameLayout shimmerText, @NonNull TextView userAgreement,
      @NonNull TextView versionName) {
    this.rootView = rootView;
    this.agree = agree;
    this.and = and;
    this.centerView = centerView;
    this.company = company;
    this.disconnectIcon = disconnectIcon;
    this.disconnectLayout = disconnectLayout;
    this.exit = exit;
    this.firstIntoLayout = firstIntoLayout;
    this.into = into;
    this.loading = loading;
    this.privateList = privateList;
    this.privateTip = privateTip;
    this.retry = retry;
    this.rootLayout = rootLayout;
    this.shimmerText = shimmerText;
    this.userAgreement = userAgreement;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, and the parent only supplies layout params.
    // Attaching waits for the check below, which throws NullPointerException on a null parent when
    // the flag is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When the labelled block is left by a break, it still
    // names the view that was not found.
    int id;
    // Each lookup below either succeeds or breaks out of this block. Reaching the return means all
    // sixteen children were found; any break skips straight to the exception.
    missingId: {
      id = R.id.agree;
      // findChildViewById looks only below rootView and returns null when nothing carries the id.
      // That null is what triggers the break.
      CheckBox agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.and;
      TextView and = ViewBindings.findChildViewById(rootView, id);
      if (and == null) {
        break missingId;
      }

      id = R.id.center_view;
      View centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.company;
      TextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.disconnect_icon;
      ImageView disconnectIcon = ViewBindings.findChildViewById(rootView, id);
      if (disconnectIcon == null) {
        break missingId;
      }

      id = R.id.disconnect_layout;
      RelativeLayout disconnectLayout = ViewBindings.findChildViewById(rootView, id);
      if (disconnectLayout == null) {
        break missingId;
      }

      id = R.id.exit;
      TextView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.first_into_layout;
      RelativeLayout firstIntoLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstIntoLayout == null) {
        break missingId;
      }

      id = R.id.into;
      Button into = ViewBindings.findChildViewById(rootView, id);
      if (into == null) {
        break missingId;
      }

      id = R.id.loading;
      MKLoader loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.private_list;
      TextView privateList = ViewBindings.findChildViewById(rootView, id);
      if (privateList == null) {
        break missingId;
      }

      id = R.id.private_tip;
      TextView privateTip = ViewBindings.findChildViewById(rootView, id);
      if (privateTip == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // Casting instead of searching means no id is assigned here, and this step can never trigger
      // the missing-id path. A root that is not a RelativeLayout throws ClassCastException at this
      // point. Every lookup after this line is then skipped.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.shimmer_text;
      ShimmerFrameLayout shimmerText = ViewBindings.findChildViewById(rootView, id);
      if (shimmerText == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      TextView userAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = ViewBindings.findChildViewById(rootView, id);
      if (versionName == null) {
        break missingId;
      }

      // rootView is cast again for the first argument. By this point the same cast has already
      // succeeded for rootLayout, so it cannot fail here.
      return new ActivitySplashBinding((RelativeLayout) rootView, agree, and, centerView, company,
          disconnectIcon, disconnectLayout, exit, firstIntoLayout, into, loading, privateList,
          privateTip, retry, rootLayout, shimmerText, userAgreement, versionName);
    }
    // Example: if agree and and are found but center_view is absent, id equals R.id.center_view
    // when control arrives here. The message names center_view, and the thirteen later lookups
    // never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
