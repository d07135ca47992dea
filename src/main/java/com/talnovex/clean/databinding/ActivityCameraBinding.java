/*
 * Wraps an inflated activity_camera root with no views or variables of its own. The constructor
 * maps the root, replaces its layout tag with this binding and schedules a pass that does nothing.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.talnovex.clean.R;

/**
 * Binding for activity_camera: only the root (the camera graph's nav host), no variables.
 */
public class ActivityCameraBinding extends ViewDataBinding {
  /**
   * Stays empty, so mapBindings finds no views by id and only the root fills a slot.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
  }

  public ActivityCameraBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has one slot: the root's tag ends in "_0", so mapBindings stores the root at index
    // 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private ActivityCameraBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observable fields are watched, so onFieldChange is never reached for a field
    // of this binding.
    super(bindingComponent, root, 0);
    ((View) bindings[0]).setTag(null);
    // Records this binding on the root, so ViewDataBinding.getBinding(root) returns it later. The
    // root no longer carries its layout tag after the line above.
    setRootTag(root);
    // Schedules a pass of executeBindings, which has nothing to bind here.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Always false, because no variable or dirty flag can make a pass necessary.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable exists, so every variable id is refused.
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
