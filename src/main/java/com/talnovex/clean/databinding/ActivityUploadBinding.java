/*
 * Maps activity_upload into fields with mapBindings, then wires the back view, the publish button,
 * the video cover and the text box to the UploadActivity in mListener. Every handler reads
 * mListener when the event fires and does nothing while it is null. So setListener may come after
 * construction, but text typed before it is not forwarded. Only afterTextChanged forwards edits;
 * the other two TextWatcher callbacks are empty.
 */
package com.talnovex.clean.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.clean.R;
import com.talnovex.clean.module.upload.UploadActivity;

/**
 * Binding for activity_upload: the post's text, counter, media grid and video cover; the variable
 * listener is the screen: back calls goBack(), publish its publishClickAction, the video cover
 * openVideoPreview(), every edit of the text goes to its textWatcher (afterTextChanged).
 */
public class ActivityUploadBinding extends ViewDataBinding {
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.image_recycler, 1);
    sViewsWithIds.put(R.id.media_layout, 2);
    sViewsWithIds.put(R.id.publish_btn, 3);
    sViewsWithIds.put(R.id.publish_edit, 4);
    sViewsWithIds.put(R.id.text_count, 5);
    sViewsWithIds.put(R.id.video_cover, 6);
    sViewsWithIds.put(R.id.video_layout, 7);
    // back takes slot 8 but gets no field; the constructor uses it only to set a click listener.
    // Slots run 0 to 8, so the array size is 9.
    sViewsWithIds.put(R.id.back, 8);
  }

  @NonNull
  public final RecyclerView imageRecycler;

  @NonNull
  public final FrameLayout mediaLayout;

  @NonNull
  public final Button publishBtn;

  @NonNull
  public final EditText publishEdit;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final ImageView videoCover;

  @NonNull
  public final FrameLayout videoLayout;

  @Nullable
  private UploadActivity mListener;

  public ActivityUploadBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityUploadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.imageRecycler = (RecyclerView) bindings[1];
    this.mediaLayout = (FrameLayout) bindings[2];
    this.publishBtn = (Button) bindings[3];
    this.publishEdit = (EditText) bindings[4];
    this.textCount = (TextView) bindings[5];
    this.videoCover = (ImageView) bindings[6];
    this.videoLayout = (FrameLayout) bindings[7];
    ((View) bindings[0]).setTag(null);
    // Slot 0 is the root, which is not stored. Its layout tag is cleared and setRootTag links it
    // to this binding before any listener is added.
    setRootTag(root);
    ((View) bindings[8]).setOnClickListener(v -> {
      if (mListener != null) {
        mListener.goBack();
      }
    });
    // getPublishClickAction is called on each click, so the action invoked is whatever the screen
    // holds at that moment.
    publishBtn.setOnClickListener(v -> {
      if (mListener != null) {
        mListener.getPublishClickAction().invoke();
      }
    });
    videoCover.setOnClickListener(v -> {
      if (mListener != null) {
        mListener.openVideoPreview();
      }
    });
    // Only afterTextChanged forwards. The Editable it passes is the field's full current text, so
    // after typing a fifth character it holds all five.
    publishEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // getTextWatcher is looked up on every edit, so the screen may replace it between edits.
        // Edits made while mListener is null are never replayed later.
        if (mListener != null) {
          mListener.getTextWatcher().invoke(s);
        }
      }
    });
    // Requests a rebind, which runs the empty executeBindings. The listeners above are already in
    // place and do not depend on it.
    invalidateAll();
  }

  /**
   * Every listener reads this field on each event, so no rebind is needed for a change to take
   * effect.
   */
  public void setListener(@Nullable UploadActivity listener) {
    mListener = listener;
  }

  @Nullable
  public UploadActivity getListener() {
    return mListener;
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
