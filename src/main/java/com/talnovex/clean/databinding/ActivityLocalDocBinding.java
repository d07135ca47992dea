/*
 * Finds the views of activity_local_doc with findViewById and wires the backup and delete buttons
 * once, in the constructor. Each click reads mActivity when it happens, so setActivity can be
 * called at any time after construction. While mActivity is null, both clicks do nothing.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.clean.R;
import com.talnovex.clean.module.local.doc.LocalDocActivity;

/**
 * Binding for activity_local_doc: the date chips, the list and the bottom bar; variable activity
 * takes the buttons' clicks (backup → startBackup, delete → deleteSelected).
 */
public class ActivityLocalDocBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final RecyclerView dateRecycler;
  @NonNull
  public final RecyclerView contentRecycler;
  @NonNull
  public final LinearLayout bottomBar;
  @NonNull
  public final Button backupButton;
  @NonNull
  public final Button deleteButton;

  @Nullable
  private LocalDocActivity mActivity;

  public ActivityLocalDocBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Views are looked up by id directly, not through mapBindings. An id missing from the layout
    // leaves its field null, and a null button makes the listener calls below throw.
    super(bindingComponent, root, 0);
    rootLayout = root.findViewById(R.id.root_layout);
    dateRecycler = root.findViewById(R.id.date_recycler);
    contentRecycler = root.findViewById(R.id.content_recycler);
    bottomBar = root.findViewById(R.id.bottom_bar);
    backupButton = root.findViewById(R.id.backup_button);
    deleteButton = root.findViewById(R.id.delete_button);
    root.setTag(null);
    setRootTag(root);
    // The lambda reads the field at click time rather than capturing the activity, so no rebind is
    // needed after setActivity.
    backupButton.setOnClickListener(v -> {
      if (mActivity != null) mActivity.startBackup();
    });
    deleteButton.setOnClickListener(v -> {
      if (mActivity != null) mActivity.deleteSelected();
    });
  }

  /**
   * Takes effect on the next click; null detaches the screen from both buttons.
   */
  public void setActivity(@Nullable LocalDocActivity activity) {
    mActivity = activity;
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
