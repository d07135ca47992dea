/*
 * Wraps the app_cache_item layout, a LinearLayout root holding seven required child views. They
 * are two images, three texts, a checkbox and an inner RelativeLayout, all exposed as public
 * fields. bind finds the children one by one in a fixed order and builds the binding only when all
 * seven are present. If any is missing, it throws a NullPointerException that names the first
 * missing id.
 */
package com.talnovex.clean.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talnovex.clean.R;

/** A ViewBinding type class for the app_cache_item layout file. */
@SuppressWarnings({
    "ConstantConditions",
    "JavadocBlankLines",
    "JavadocLinkAsPlainText",
    "Unused"
})
public final class AppCacheItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView cacheFolder;

  @NonNull
  public final CheckBox cleanCheckbox;

  @NonNull
  public final TextView cleanDescribe;

  // Unlike the splash layout's rootLayout, this one is found by searching below the root, so it is
  // a child view and not the LinearLayout returned by getRoot().
  @NonNull
  public final RelativeLayout rootLayout;

  private AppCacheItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView appIcon,
      @NonNull ImageView appLogo, @NonNull TextView appName, @NonNull TextView cacheFolder,
      @NonNull CheckBox cleanCheckbox, @NonNull TextView cleanDescribe,
      @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appLogo = appLogo;
    this.appName = appName;
    this.cacheFolder = cacheFolder;
    this.cleanCheckbox = cleanCheckbox;
    this.cleanDescribe = cleanDescribe;
    this.rootLayout = rootLayout;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppCacheItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppCacheItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only supplies layout params. The check
    // below adds the view when asked, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.app_cache_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppCacheItemBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that its last value survives a break. That value
    // tells the exception below which view was missing.
    int id;
    // A failed lookup breaks out of this block and skips the constructor call. Only the all-found
    // path reaches the return.
    missingId: {
      id = R.id.app_icon;
      // findChildViewById searches below the root and returns null when no view has the id. The id
      // was assigned just before the call, so a null result leaves id pointing at this view.
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.cache_folder;
      TextView cacheFolder = ViewBindings.findChildViewById(rootView, id);
      if (cacheFolder == null) {
        break missingId;
      }

      id = R.id.clean_checkbox;
      CheckBox cleanCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cleanCheckbox == null) {
        break missingId;
      }

      id = R.id.clean_describe;
      TextView cleanDescribe = ViewBindings.findChildViewById(rootView, id);
      if (cleanDescribe == null) {
        break missingId;
      }

      id = R.id.root_layout;
      // The id root_layout must belong to a view below the root. If the LinearLayout root itself
      // carried that id, this search would not find it, and bind would throw.
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven lookups succeed. A root of another
      // type therefore throws ClassCastException only at this last step.
      return new AppCacheItemBinding((LinearLayout) rootView, appIcon, appLogo, appName,
          cacheFolder, cleanCheckbox, cleanDescribe, rootLayout);
    }
    // Example: if app_icon, app_logo and app_name are found but cache_folder is not, id equals
    // R.id.cache_folder here. The exception names cache_folder, and the three remaining lookups
    // never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
