/*
 * Caches the camera photo preview's image and confirm button from a data binding layout, found
 * once in the constructor. mapBindings fills a three-slot array with the root at 0, confirm_button
 * at 1 and preview_image at 2, and the private constructor casts those slots. Nothing is bound
 * afterwards.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.talnovex.clean.R;

/**
 * Binding for fragment_image (the camera's photo preview): the photo and the confirm button, no variables.
 */
public class FragmentImageBinding2 extends ViewDataBinding {
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.confirm_button, 1);
    sViewsWithIds.put(R.id.preview_image, 2);
  }

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView previewImage;

  public FragmentImageBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentImageBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // With zero observable local fields, onFieldChange is never given anything to track.
    super(bindingComponent, root, 0);
    this.confirmButton = (Button) bindings[1];
    this.previewImage = (ImageView) bindings[2];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // The rebind this schedules runs the empty executeBindings and touches no view.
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
    // Any variable id is refused with false, as the layout declares none.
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
