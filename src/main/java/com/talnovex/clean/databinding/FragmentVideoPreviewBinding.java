/*
 * Declares the data-binding type for the video preview layout. It exposes a finish Button and a
 * VideoView2 and has no bindable variable or view model accessor. The inflate and bind overloads
 * all pass R.layout.fragment_video_preview to ViewDataBinding, and when the caller gives no
 * binding component they use DataBindingUtil's default one.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.talnovex.clean.module.player.view.VideoView2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnovex.clean.R;

public abstract class FragmentVideoPreviewBinding extends ViewDataBinding {
  @NonNull
  public final Button finish;

  @NonNull
  public final VideoView2 videoView;

  /**
   * A concrete subclass supplies the two views it has already found. _localFieldCount goes
   * unchanged to ViewDataBinding.
   */
  protected FragmentVideoPreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button finish, VideoView2 videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.finish = finish;
    this.videoView = videoView;
  }

  @NonNull
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Non-deprecated route that adds the default component and keeps the caller's parent and
    // attach flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks which layout is inflated, and the result is typed as this abstract
    // class.
    return ViewDataBinding.<FragmentVideoPreviewBinding>inflateInternal(inflater, R.layout.fragment_video_preview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add the root to a container before
    // its layout_ attributes apply.
    return ViewDataBinding.<FragmentVideoPreviewBinding>inflateInternal(inflater, R.layout.fragment_video_preview, null, false, component);
  }

  @NonNull
  public static FragmentVideoPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view passed in must be the root of an inflated video preview layout for this cast to
    // succeed.
    return (FragmentVideoPreviewBinding)bind(component, view, R.layout.fragment_video_preview);
  }
}
