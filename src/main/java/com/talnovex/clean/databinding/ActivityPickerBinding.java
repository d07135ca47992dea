/*
 * Wraps the activity_picker layout, whose root is a FragmentContainerView. That root is exposed
 * twice, as getRoot and as the pickerContainer field, so a fragment placed in pickerContainer sits
 * directly in the layout's root. The inflate methods inflate the layout, attach it to the parent
 * only when asked, and then pass the result to bind.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

/** A ViewBinding type class for the activity_picker layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class ActivityPickerBinding implements ViewBinding {
  @NonNull private final FragmentContainerView rootView;

  // Holds the same object as rootView, because bind casts the root once and passes it for both
  // arguments.
  @NonNull
  public final FragmentContainerView pickerContainer;

  private ActivityPickerBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView pickerContainer) {
    this.rootView = rootView;
    this.pickerContainer = pickerContainer;
  }

  @NonNull
  @Override
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, and attaching is done by the check below. Passing
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPickerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FragmentContainerView throws ClassCastException at this point, before
    // any binding object is built.
    FragmentContainerView pickerContainer = (FragmentContainerView) rootView;

    return new ActivityPickerBinding((FragmentContainerView) rootView, pickerContainer);
  }
}
