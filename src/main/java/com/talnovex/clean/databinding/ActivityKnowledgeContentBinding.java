/*
 * Wraps the activity_knowledge_content layout, whose root is a LinearLayout and which exposes no
 * child views. Both inflate methods end in bind, and bind can also be called on a view that is
 * already inflated; getRoot then hands back that same view.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

/** A ViewBinding type class for the activity_knowledge_content layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class ActivityKnowledgeContentBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  private ActivityKnowledgeContentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKnowledgeContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKnowledgeContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it, while false keeps
    // the root detached. Attaching happens below only when the flag is true, and a true flag with
    // a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_knowledge_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKnowledgeContentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    return new ActivityKnowledgeContentBinding((LinearLayout) rootView);
  }
}
