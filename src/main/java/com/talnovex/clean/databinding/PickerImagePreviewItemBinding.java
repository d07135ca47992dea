/*
 * Exposes a picker preview item's single image view, found once when the binding is built. With no
 * variables or observed fields, every binding callback is a no-op.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

/**
 * Binding for picker_image_preview_item: the image alone, no variables.
 */
public class PickerImagePreviewItemBinding extends ViewDataBinding {
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    // imageView is the only mapped id, in slot 1; slot 0 holds the root.
    sViewsWithIds.put(R.id.imageView, 1);
  }

  @NonNull
  public final ImageView imageView;

  public PickerImagePreviewItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 is the slot count, the root plus the image; the null says there are no included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private PickerImagePreviewItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.imageView = (ImageView) bindings[1];
    // The root's layout tag is cleared once bound, as every binding does.
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so the runtime can hand it back for that view.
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
    // Returns false for any id, as there is no variable.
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
