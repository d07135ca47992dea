/*
 * Binds the base player layout: bind looks up the loading indicator, controller, more and play
 * buttons, seek bar, time text and video view by id and keeps them in public final fields, with
 * the root exposed both through getRoot and as rootLayout. If any child it looks up is absent,
 * bind throws a NullPointerException naming the first missing view.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;

public final class ActivityBasePlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MKLoader appLoading;

  @NonNull
  public final RelativeLayout controller;

  @NonNull
  public final Button more;

  @NonNull
  public final Button playBtn;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView time;

  @NonNull
  public final VideoView videoView;

  private ActivityBasePlayerBinding(@NonNull RelativeLayout rootView, @NonNull MKLoader appLoading,
      @NonNull RelativeLayout controller, @NonNull Button more, @NonNull Button playBtn,
      @NonNull RelativeLayout rootLayout, @NonNull AppCompatSeekBar seekBar, @NonNull TextView time,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.appLoading = appLoading;
    this.controller = controller;
    this.more = more;
    this.playBtn = playBtn;
    this.rootLayout = rootLayout;
    this.seekBar = seekBar;
    this.time = time;
    this.videoView = videoView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_base_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasePlayerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it on the first view not found; if
    // play_btn is absent the search stops there, seek_bar and the later views go unchecked, and
    // the message names R.id.play_btn.
    missingId: {
      id = R.id.app_loading;
      MKLoader appLoading = ViewBindings.findChildViewById(rootView, R.id.app_loading);
      if (appLoading == null) {
        break missingId;
      }

      id = R.id.controller;
      RelativeLayout controller = ViewBindings.findChildViewById(rootView, R.id.controller);
      if (controller == null) {
        break missingId;
      }

      id = R.id.more;
      Button more = ViewBindings.findChildViewById(rootView, R.id.more);
      if (more == null) {
        break missingId;
      }

      id = R.id.play_btn;
      Button playBtn = ViewBindings.findChildViewById(rootView, R.id.play_btn);
      if (playBtn == null) {
        break missingId;
      }

      // rootLayout is the root view itself, so it needs no lookup, cannot be missing and does not
      // change id.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, R.id.seek_bar);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, R.id.time);
      if (time == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, R.id.video_view);
      if (videoView == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root is cast to RelativeLayout for both
      // rootView and rootLayout.
      return new ActivityBasePlayerBinding((RelativeLayout) rootView, appLoading, controller, more,
          playBtn, rootLayout, seekBar, time, videoView);
    }
    // Turns the stored numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
