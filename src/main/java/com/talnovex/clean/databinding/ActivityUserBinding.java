/*
 * Maps the profile layout's views into fields and binds their clicks to a UserActivity through the
 * data binding rebind cycle. setActivity stores the activity and calls invalidateAll, which marks
 * the binding dirty and requests a rebind. executeBindings then clears the flag and installs one
 * listener per clickable view. The dirty flag is the state these steps share, and it is guarded by
 * the binding's own lock.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;
import com.talnovex.clean.module.setting.user.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for the profile (activity_user): its views and the variable activity, whose methods the
 * layout's clicks call (avatar row: pick, avatar: zoom, nickname row: edit, clear data, log out,
 * delete account).
 */
public class ActivityUserBinding extends ViewDataBinding {
  /**
   * Slots 1 to 8 match the casts in the private constructor, with the root at 0, so mapBindings
   * gets a size of 9.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.avatar_layout, 2);
    sViewsWithIds.put(R.id.avatar_image, 3);
    sViewsWithIds.put(R.id.nickname_layout, 4);
    sViewsWithIds.put(R.id.nickname_text, 5);
    sViewsWithIds.put(R.id.clear_data, 6);
    sViewsWithIds.put(R.id.exit, 7);
    sViewsWithIds.put(R.id.delete_account, 8);
  }

  @NonNull public final Toolbar toolbar;
  @NonNull public final LinearLayout avatarLayout;
  @NonNull public final CircleImageView avatarImage;
  @NonNull public final LinearLayout nicknameLayout;
  @NonNull public final TextView nicknameText;
  @NonNull public final TextView clearData;
  @NonNull public final TextView exit;
  @NonNull public final TextView deleteAccount;

  @Nullable
  private UserActivity mActivity;
  /**
   * True from construction until the first executeBindings, and again after every invalidateAll;
   * hasPendingBindings reports it.
   */
  private boolean dirty = true;

  public ActivityUserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityUserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.toolbar = (Toolbar) bindings[1];
    this.avatarLayout = (LinearLayout) bindings[2];
    this.avatarImage = (CircleImageView) bindings[3];
    this.nicknameLayout = (LinearLayout) bindings[4];
    this.nicknameText = (TextView) bindings[5];
    this.clearData = (TextView) bindings[6];
    this.exit = (TextView) bindings[7];
    this.deleteAccount = (TextView) bindings[8];
    ((View) bindings[0]).setTag(null);
    // The root is not stored. Its layout tag is cleared, then setRootTag ties it to this binding.
    setRootTag(root);
    invalidateAll();
  }

  public void setActivity(@Nullable UserActivity activity) {
    this.mActivity = activity;
    // Without this rebind, the views would keep the listeners built for the previous activity, or
    // none at all.
    invalidateAll();
  }

  @Nullable
  public UserActivity getActivity() {
    return mActivity;
  }

  @Override
  public void invalidateAll() {
    // Set before requestRebind, so hasPendingBindings answers true from this call until
    // executeBindings runs.
    synchronized (this) {
      dirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirty;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flag is cleared first, so an invalidateAll that arrives while listeners are being set
    // marks the binding dirty again and causes another pass.
    synchronized (this) {
      dirty = false;
    }
    // Copying the field into a local fixes the activity the lambdas capture. A later setActivity
    // changes the clicks only after the next rebind, which setActivity requests itself.
    UserActivity activity = mActivity;
    // A null activity sets null listeners, so the views stop reacting to clicks. A non-null
    // listener also makes its view clickable.
    avatarLayout.setOnClickListener(activity == null ? null : v -> activity.pickAvatarImage());
    avatarImage.setOnClickListener(activity == null ? null : v -> activity.zoomPhoto());
    nicknameLayout.setOnClickListener(activity == null ? null : v -> activity.editNickname());
    clearData.setOnClickListener(activity == null ? null : v -> activity.showClearDataDialog());
    exit.setOnClickListener(activity == null ? null : v -> activity.showExitAccountDialog());
    deleteAccount.setOnClickListener(activity == null ? null : v -> activity.showDeleteAccountDialog());
  }
}
