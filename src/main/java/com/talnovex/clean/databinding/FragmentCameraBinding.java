/*
 * Exposes the camera view, both shutter buttons, the tip text and the progress bar as final
 * fields, found once when the binding is built. mapBindings walks the root into a six-slot array
 * with the root in slot 0, and the private constructor casts slots 1 to 5. The layout has no
 * variables, so the overrides do nothing.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.otaliastudios.cameraview.CameraView;
import com.talnovex.clean.R;

/**
 * Binding for fragment_camera: the camera view, its two shutter buttons, the tip and the recording progress, no variables.
 */
public class FragmentCameraBinding extends ViewDataBinding {
  /**
   * Slot numbers follow the order of the ids here and must match the casts: camera is slot 3, so
   * bindings[3] becomes the CameraView.
   */
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.btn_take_picture, 1);
    sViewsWithIds.put(R.id.btn_take_video, 2);
    sViewsWithIds.put(R.id.camera, 3);
    sViewsWithIds.put(R.id.tv_tips, 4);
    sViewsWithIds.put(R.id.view_progress, 5);
  }

  @NonNull
  public final ImageView btnTakePicture;

  @NonNull
  public final ImageView btnTakeVideo;

  @NonNull
  public final CameraView camera;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final ProgressBar viewProgress;

  public FragmentCameraBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 is the root slot plus five ids; the null means there are no included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private FragmentCameraBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.btnTakePicture = (ImageView) bindings[1];
    this.btnTakeVideo = (ImageView) bindings[2];
    this.camera = (CameraView) bindings[3];
    this.tvTips = (TextView) bindings[4];
    this.viewProgress = (ProgressBar) bindings[5];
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
    // Always false, since no expression in this binding can change.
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
