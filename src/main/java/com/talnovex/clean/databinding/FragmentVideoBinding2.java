/*
 * Holds the camera video preview's player and confirm button, looked up once at construction
 * through mapBindings into a three-slot array whose slot 0 is the root. The binding has no
 * variables or observed fields, so its callbacks report no pending work and accept nothing.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.talnovex.clean.R;
import com.talnovex.clean.module.player.view.VideoView2;

/**
 * Binding for fragment_video as the camera's video preview uses it: the player and the confirm button, no variables.
 */
public class FragmentVideoBinding2 extends ViewDataBinding {
  /**
   * confirm_button is slot 1 and video_view is slot 2; the casts in the private constructor use
   * these same numbers.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.confirm_button, 1);
    sViewsWithIds.put(R.id.video_view, 2);
  }

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final VideoView2 videoView;

  public FragmentVideoBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 counts the root and the two ids; the null says there are no included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentVideoBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.confirmButton = (Button) bindings[1];
    this.videoView = (VideoView2) bindings[2];
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so the runtime can look it up from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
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
  }
}
