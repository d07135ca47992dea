/*
 * Binds the views of activity_image_compress to typed final fields. The public constructor asks
 * mapBindings for a ten-slot array keyed by sViewsWithIds, and the private constructor casts every
 * slot. The binding has no variables, so the screen code reads and writes these views directly;
 * the rebind cycle runs, but executeBindings does nothing.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.talnovex.clean.module.widgets.toolbar.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

/**
 * Binding for activity_image_compress: the views the photo compress screen reads, no variables.
 */
public class ActivityImageCompressBinding extends ViewDataBinding {
  /**
   * Slot numbers must match the indices the private constructor reads. compress_button is 1 and
   * toolbar is 9, so the array holds 10 entries, with the root at 0.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.compress_button, 1);
    sViewsWithIds.put(R.id.content_recycler, 2);
    sViewsWithIds.put(R.id.delete_layout, 3);
    sViewsWithIds.put(R.id.free_size, 4);
    sViewsWithIds.put(R.id.select_all_check, 5);
    sViewsWithIds.put(R.id.select_num, 6);
    sViewsWithIds.put(R.id.toast_link, 7);
    sViewsWithIds.put(R.id.toast_root, 8);
    sViewsWithIds.put(R.id.toolbar, 9);
  }

  @NonNull
  public final Button compressButton;

  @NonNull
  public final FastScrollRecyclerView contentRecycler;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final TextView freeSize;

  @NonNull
  public final CheckBox selectAllCheck;

  @NonNull
  public final TextView selectNum;

  @NonNull
  public final TextView toastLink;

  @NonNull
  public final LinearLayout toastRoot;

  @NonNull
  public final Toolbar toolbar;

  public ActivityImageCompressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 10 is the highest slot, 9, plus one. Adding a view means a new id, a new slot and a
    // larger size, all together.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private ActivityImageCompressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.compressButton = (Button) bindings[1];
    this.contentRecycler = (FastScrollRecyclerView) bindings[2];
    this.deleteLayout = (LinearLayout) bindings[3];
    this.freeSize = (TextView) bindings[4];
    this.selectAllCheck = (CheckBox) bindings[5];
    this.selectNum = (TextView) bindings[6];
    this.toastLink = (TextView) bindings[7];
    this.toastRoot = (LinearLayout) bindings[8];
    this.toolbar = (Toolbar) bindings[9];
    ((View) bindings[0]).setTag(null);
    // Slot 0 is the root. It is not kept in a field; only its layout tag is cleared before
    // setRootTag links the root to this binding.
    setRootTag(root);
    // requestRebind schedules executeBindings, which is empty here, so this has no visible effect
    // on the views.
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

  /**
   * Empty because no view takes a value from a variable; all content is set by the code that holds
   * this binding.
   */
  @Override
  protected void executeBindings() {
  }
}
