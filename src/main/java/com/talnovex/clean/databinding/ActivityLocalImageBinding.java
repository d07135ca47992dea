/*
 * Looks up the tabs, pager, content frame, loading cover and two buttons of activity_local_image
 * under one root, and routes the buttons' clicks to the LocalActivity held in mCallback.
 * LoadingLayout groups the included cover's two views, and the outer constructor builds it from
 * the same root. Clicks read mCallback at the moment they happen, so setCallback may come at any
 * time, and null turns them into no-ops.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.talnovex.clean.R;
import com.talnovex.clean.module.local.media.LocalActivity;

/**
 * Binding for activity_local_image: the tabs, the pager, the loading cover (an include:
 * loadingView, progressBar) and the buttons; variable callback takes the buttons' clicks
 * (backup → startBackup, delete → deleteSelected).
 */
public class ActivityLocalImageBinding extends ViewDataBinding {

  /** The included loading cover. */
  public static final class LoadingLayout {
    @NonNull
    public final FrameLayout loadingView;
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Searches the whole root passed in, so loading_view and progress_bar must be unique across
     * the full layout, not just within the include.
     */
    LoadingLayout(View root) {
      loadingView = root.findViewById(R.id.loading_view);
      progressBar = root.findViewById(R.id.progress_bar);
    }
  }

  @NonNull
  public final TabLayout tabLayout;
  @NonNull
  public final ViewPager2 viewPager;
  @NonNull
  public final FrameLayout contentView;
  @NonNull
  public final LoadingLayout loadingLayout;
  @NonNull
  public final Button backupButton;
  @NonNull
  public final Button deleteButton;

  @Nullable
  private LocalActivity mCallback;

  public ActivityLocalImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    tabLayout = root.findViewById(R.id.tab_layout);
    viewPager = root.findViewById(R.id.view_pager);
    contentView = root.findViewById(R.id.content_view);
    // Passing root rather than the include's own view lets LoadingLayout find its views wherever
    // the include sits.
    loadingLayout = new LoadingLayout(root);
    backupButton = root.findViewById(R.id.backup_button);
    deleteButton = root.findViewById(R.id.delete_button);
    root.setTag(null);
    setRootTag(root);
    // Both listeners are set once and never change; only the field they read does.
    backupButton.setOnClickListener(v -> {
      if (mCallback != null) mCallback.startBackup();
    });
    deleteButton.setOnClickListener(v -> {
      if (mCallback != null) mCallback.deleteSelected();
    });
  }

  /**
   * No rebind follows, since the listeners already read the field on each click.
   */
  public void setCallback(@Nullable LocalActivity callback) {
    mCallback = callback;
  }

  /**
   * Returns the last value set, or null before any call.
   */
  @Nullable
  public LocalActivity getCallback() {
    return mCallback;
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
