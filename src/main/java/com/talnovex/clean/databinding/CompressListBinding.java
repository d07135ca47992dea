/*
 * Exposes the compress queue screen's recycler, root frame and toolbar. They are found once, at
 * construction, through mapBindings into a four-slot array whose slot 0 is the root. Every binding
 * override is a no-op because the layout declares no variables.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.talnovex.clean.module.widgets.toolbar.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

/**
 * Binding for activity_compress_list (the compress queue), no variables.
 */
public class CompressListBinding extends ViewDataBinding {
  /**
   * Ids fill slots 1 to 3 and are cast in that order below: recycler_view to RecyclerView,
   * root_layout to FrameLayout and title_bar to Toolbar.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.recycler_view, 1);
    sViewsWithIds.put(R.id.root_layout, 2);
    sViewsWithIds.put(R.id.title_bar, 3);
  }

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final Toolbar titleBar;

  public CompressListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 4 counts the root slot plus the three ids; the null marks that there are no included
    // layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private CompressListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.recyclerView = (RecyclerView) bindings[1];
    this.rootLayout = (FrameLayout) bindings[2];
    this.titleBar = (Toolbar) bindings[3];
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
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable field is registered, so no change ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
