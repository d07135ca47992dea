/*
 * Maps the views of activity_file_rank into typed fields through ViewDataBinding.mapBindings and
 * keeps a FileRankActivity reference that callers set and read back. The public constructor builds
 * the slot array and hands it to the private one, which casts each slot to its view type. No
 * variable feeds any view: executeBindings is empty and hasPendingBindings is always false, so a
 * rebind changes nothing on screen.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;
import com.talnovex.clean.module.rank.FileRankActivity;

/**
 * Binding for activity_file_rank: the views the screen reads and its activity variable.
 */
public class ActivityFileRankBinding extends ViewDataBinding {
  /**
   * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so the
   * ids start at 1 and the size passed in is 4.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.backup_button, 1);
    sViewsWithIds.put(R.id.delete_layout, 2);
    sViewsWithIds.put(R.id.rank_list, 3);
  }

  @NonNull
  public final Button backupButton;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final RecyclerView rankList;

  @NonNull
  public final RelativeLayout rootLayout;

  protected FileRankActivity mActivity;

  public ActivityFileRankBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityFileRankBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.backupButton = (Button) bindings[1];
    this.deleteLayout = (LinearLayout) bindings[2];
    this.rankList = (RecyclerView) bindings[3];
    // The root layout comes from slot 0. Its layout tag is cleared, and setRootTag then stores
    // this binding on the root.
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Only stores the reference; nothing is rebound, so no view reflects it. getActivity returns
   * whatever was set last, or null until then.
   */
  public void setActivity(@Nullable FileRankActivity activity) {
    this.mActivity = activity;
  }

  @Nullable
  public FileRankActivity getActivity() {
    return mActivity;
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
