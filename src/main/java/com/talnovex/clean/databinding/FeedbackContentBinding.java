/*
 * Binds the feedback_content layout: a RelativeLayout root with two EditText fields, problem_des
 * and wechat_id, and a send Button. inflate creates the tree, optionally attaches it, and
 * delegates to bind. bind resolves the three children in that order and returns the holder only if
 * all exist; otherwise it throws, naming the first absent id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

public final class FeedbackContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * problemDes and wechatId are typed as EditText, so reading their input needs no cast.
   */
  @NonNull
  public final EditText problemDes;

  @NonNull
  public final Button send;

  @NonNull
  public final EditText wechatId;

  private FeedbackContentBinding(@NonNull RelativeLayout rootView, @NonNull EditText problemDes,
      @NonNull Button send, @NonNull EditText wechatId) {
    this.rootView = rootView;
    this.problemDes = problemDes;
    this.send = send;
    this.wechatId = wechatId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps attachment under the caller's control while still using the parent for
    // layout params.
    View root = inflater.inflate(R.layout.feedback_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackContentBinding bind(@NonNull View rootView) {
    int id;
    // If send is absent, problem_des passes, id becomes R.id.send and the message names id/send;
    // wechat_id is then never looked up.
    missingId: {
      id = R.id.problem_des;
      EditText problemDes = ViewBindings.findChildViewById(rootView, id);
      if (problemDes == null) {
        break missingId;
      }

      id = R.id.send;
      Button send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.wechat_id;
      EditText wechatId = ViewBindings.findChildViewById(rootView, id);
      if (wechatId == null) {
        break missingId;
      }

      // The root cast happens only after all three children are found.
      return new FeedbackContentBinding((RelativeLayout) rootView, problemDes, send, wechatId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
