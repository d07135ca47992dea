/*
 * Maps activity_media_player's single DragViewPager into a field via mapBindings and a two-slot
 * array: slot 0 for the root and slot 1 for the pager. No variables exist, so the rebind the
 * constructor requests runs an empty executeBindings.
 */
package com.talnovex.clean.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;
import com.talnovex.clean.module.player.DragViewPager;

/**
 * Binding for activity_media_player: the local media viewer's pager, no variables.
 */
public class ActivityMediaPlayerBinding extends ViewDataBinding {
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    // The pager's slot 1 must match the cast in the private constructor; the size 2 passed to
    // mapBindings covers slots 0 and 1.
    sViewsWithIds.put(R.id.view_pager, 1);
  }

  @NonNull
  public final DragViewPager viewPager;

  public ActivityMediaPlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ActivityMediaPlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.viewPager = (DragViewPager) bindings[1];
    ((View) bindings[0]).setTag(null);
    // The root itself is not stored. Only its layout tag is cleared, then setRootTag ties the root
    // to this binding.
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
