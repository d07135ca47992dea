/*
 * Wraps the setting_content layout so callers reach its eighteen child views through typed final
 * fields instead of repeated id lookups. Both inflate overloads end in bind, and callers holding
 * an already inflated root can call bind directly. bind looks up each id in a fixed order and
 * either builds the whole object or throws, naming the first id it could not find. As a result, a
 * constructed instance never holds a null view. All fields are set once in the private constructor
 * and never change.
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

import com.kyleduo.switchbutton.SwitchButton;
import com.talnovex.clean.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingContentBinding implements ViewBinding {
  /**
   * The layout root itself, returned by getRoot. bind's cast guarantees it is a RelativeLayout, or
   * bind throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout aboutLayout;

  /**
   * CircleImageView comes from the hdodenhof library, not the platform, so its image and border
   * API is that library's.
   */
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final RelativeLayout customer;

  @NonNull
  public final RelativeLayout deleteAccount;

  @NonNull
  public final TextView deleteAccountTitle;

  @NonNull
  public final RelativeLayout exit;

  @NonNull
  public final RelativeLayout help;

  @NonNull
  public final RelativeLayout invite;

  @NonNull
  public final RelativeLayout inviteCode;

  @NonNull
  public final RelativeLayout privateLayout;

  @NonNull
  public final RelativeLayout rollbackUserInfo;

  @NonNull
  public final RelativeLayout uploadClean;

  /**
   * SwitchButton comes from the kyleduo library rather than the platform, so its checked-state
   * methods are that library's.
   */
  @NonNull
  public final SwitchButton uploadSettingSwitch;

  @NonNull
  public final RelativeLayout userAgreementLayout;

  @NonNull
  public final TextView userId;

  @NonNull
  public final TextView userName;

  @NonNull
  public final RelativeLayout whiteList;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The argument order here must match the call at the end of bind.
   */
  private SettingContentBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout aboutLayout,
      @NonNull CircleImageView avatar, @NonNull RelativeLayout avatarLayout,
      @NonNull RelativeLayout customer, @NonNull RelativeLayout deleteAccount,
      @NonNull TextView deleteAccountTitle, @NonNull RelativeLayout exit,
      @NonNull RelativeLayout help, @NonNull RelativeLayout invite,
      @NonNull RelativeLayout inviteCode, @NonNull RelativeLayout privateLayout,
      @NonNull RelativeLayout rollbackUserInfo, @NonNull RelativeLayout uploadClean,
      @NonNull SwitchButton uploadSettingSwitch, @NonNull RelativeLayout userAgreementLayout,
      @NonNull TextView userId, @NonNull TextView userName, @NonNull RelativeLayout whiteList) {
    this.rootView = rootView;
    this.aboutLayout = aboutLayout;
    this.avatar = avatar;
    this.avatarLayout = avatarLayout;
    this.customer = customer;
    this.deleteAccount = deleteAccount;
    this.deleteAccountTitle = deleteAccountTitle;
    this.exit = exit;
    this.help = help;
    this.invite = invite;
    this.inviteCode = inviteCode;
    this.privateLayout = privateLayout;
    this.rollbackUserInfo = rollbackUserInfo;
    this.uploadClean = uploadClean;
    this.uploadSettingSwitch = uploadSettingSwitch;
    this.userAgreementLayout = userAgreementLayout;
    this.userId = userId;
    this.userName = userName;
    this.whiteList = whiteList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from parent
    // but leaves attaching to the step below.
    View root = inflater.inflate(R.layout.setting_content, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingContentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Any break inside this labeled block skips the return and falls through to the error path
    // below. At that point id still holds the id whose lookup just failed.
    missingId: {
      // Lookups search rootView's descendants in this fixed order, and the order decides which id
      // is reported. For example, if both about_layout and exit are absent, the message names
      // about_layout, because its check runs first.
      id = R.id.about_layout;
      RelativeLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      id = R.id.avatar;
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_layout;
      RelativeLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.customer;
      RelativeLayout customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.delete_account;
      RelativeLayout deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.delete_account_title;
      TextView deleteAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTitle == null) {
        break missingId;
      }

      id = R.id.exit;
      RelativeLayout exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.help;
      RelativeLayout help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.invite;
      RelativeLayout invite = ViewBindings.findChildViewById(rootView, id);
      if (invite == null) {
        break missingId;
      }

      id = R.id.invite_code;
      RelativeLayout inviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inviteCode == null) {
        break missingId;
      }

      id = R.id.private_layout;
      RelativeLayout privateLayout = ViewBindings.findChildViewById(rootView, id);
      if (privateLayout == null) {
        break missingId;
      }

      id = R.id.rollback_user_info;
      RelativeLayout rollbackUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (rollbackUserInfo == null) {
        break missingId;
      }

      id = R.id.upload_clean;
      RelativeLayout uploadClean = ViewBindings.findChildViewById(rootView, id);
      if (uploadClean == null) {
        break missingId;
      }

      id = R.id.upload_setting_switch;
      SwitchButton uploadSettingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (uploadSettingSwitch == null) {
        break missingId;
      }

      id = R.id.user_agreement_layout;
      RelativeLayout userAgreementLayout = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementLayout == null) {
        break missingId;
      }

      id = R.id.user_id;
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.white_list;
      RelativeLayout whiteList = ViewBindings.findChildViewById(rootView, id);
      if (whiteList == null) {
        break missingId;
      }

      // The cast runs only after all eighteen lookups succeed. A non-RelativeLayout root therefore
      // fails here with ClassCastException, not with a missing-id message.
      return new SettingContentBinding((RelativeLayout) rootView, aboutLayout, avatar, avatarLayout,
          customer, deleteAccount, deleteAccountTitle, exit, help, invite, inviteCode,
          privateLayout, rollbackUserInfo, uploadClean, uploadSettingSwitch, userAgreementLayout,
          userId, userName, whiteList);
    }
    // Turns the int id into its full resource name so the message names the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException whose message is the fixed prefix followed
    // by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
