/*
 * Finds six views of a data binding layout once, when the binding is built, and exposes them as
 * final fields. The public constructor has mapBindings walk the root into a seven-slot array, and
 * the private one casts each slot into its field. The layout has no variables or observed fields,
 * so every binding callback is a no-op.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

/**
 * Binding for activity_vague_image: the views the screen reads, no variables.
 */
public class ActivityVagueImageBinding extends ViewDataBinding {
  /**
   * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so ids start
   * at 1. For example, R.id.progress_bar fills slot 5 and becomes progressBar.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.content_recycler, 1);
    sViewsWithIds.put(R.id.delete_button, 2);
    sViewsWithIds.put(R.id.delete_layout, 3);
    sViewsWithIds.put(R.id.image_preview, 4);
    sViewsWithIds.put(R.id.progress_bar, 5);
    sViewsWithIds.put(R.id.select_all_check_box, 6);
  }

  @NonNull
  public final RecyclerView contentRecycler;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final FrameLayout imagePreview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CheckBox selectAllCheckBox;

  public ActivityVagueImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 7 is the slot count: the root plus the six ids above. The null says the layout has no
    // included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ActivityVagueImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 tells ViewDataBinding there are no observable local fields to track.
    super(bindingComponent, root, 0);
    this.contentRecycler = (RecyclerView) bindings[1];
    this.deleteButton = (Button) bindings[2];
    this.deleteLayout = (LinearLayout) bindings[3];
    this.imagePreview = (FrameLayout) bindings[4];
    this.progressBar = (ProgressBar) bindings[5];
    this.selectAllCheckBox = (CheckBox) bindings[6];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing is ever pending, because no expression reads any value.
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
