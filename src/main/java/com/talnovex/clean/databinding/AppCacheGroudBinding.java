/*
 * Wraps the app_cache_groud layout, a LinearLayout root holding one required TextView, exposed as
 * appCacheType. bind looks up that text view below the root and returns the binding only if it
 * exists. Otherwise it throws a NullPointerException that carries the resource name of the missing
 * id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/** A ViewBinding type class for the app_cache_groud layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class AppCacheGroudBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull
  public final TextView appCacheType;

  private AppCacheGroudBinding(@NonNull LinearLayout rootView, @NonNull TextView appCacheType) {
    this.rootView = rootView;
    this.appCacheType = appCacheType;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppCacheGroudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppCacheGroudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here, and attaching happens below on request. A true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.app_cache_groud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppCacheGroudBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the block is left either by the return or by the break. In the break case
    // id is always R.id.app_cache_type.
    missingId: {
      id = R.id.app_cache_type;
      TextView appCacheType = ViewBindings.findChildViewById(rootView, id);
      if (appCacheType == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a layout missing app_cache_type reports the
      // missing id before any ClassCastException could arise.
      return new AppCacheGroudBinding((LinearLayout) rootView, appCacheType);
    }
    // getResourceName gives the full resource name for the id. It is appended to the fixed
    // message, so the exception tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
