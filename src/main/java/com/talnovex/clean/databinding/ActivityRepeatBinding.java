/*
 * Maps the views of activity_repeat (auto-select check, list, delete button and bar, progress bar)
 * into typed fields. mapBindings fills a six-slot array from sViewsWithIds, and the private
 * constructor casts each slot by index. There are no variables, so executeBindings is empty and
 * the screen's own code drives every view.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

/**
 * Binding for activity_repeat: the views the screen reads, no variables.
 */
public class ActivityRepeatBinding extends ViewDataBinding {
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    // Indices 1 to 5 pair with the casts below. The root takes slot 0, hence the size 6.
    sViewsWithIds.put(R.id.auto_select_check, 1);
    sViewsWithIds.put(R.id.content_recycler, 2);
    sViewsWithIds.put(R.id.delete_button, 3);
    sViewsWithIds.put(R.id.delete_layout, 4);
    sViewsWithIds.put(R.id.progress_bar, 5);
  }

  @NonNull
  public final CheckBox autoSelectCheck;

  @NonNull
  public final RecyclerView contentRecycler;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final ProgressBar progressBar;

  public ActivityRepeatBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A view whose id is not found leaves its slot null, and the matching field then holds null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivityRepeatBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.autoSelectCheck = (CheckBox) bindings[1];
    this.contentRecycler = (RecyclerView) bindings[2];
    this.deleteButton = (Button) bindings[3];
    this.deleteLayout = (LinearLayout) bindings[4];
    this.progressBar = (ProgressBar) bindings[5];
    ((View) bindings[0]).setTag(null);
    // Only the root's layout tag is cleared; the root view itself is not stored. setRootTag then
    // links the root to this binding.
    setRootTag(root);
    // Schedules a rebind, which runs the empty executeBindings.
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
