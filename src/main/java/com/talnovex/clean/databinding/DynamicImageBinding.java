/*
 * Looks up nine image views under a given root once and keeps that root for getRoot.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.talnovex.clean.R;

/** dynamic_image: the nine image cells of a post. */
public class DynamicImageBinding implements ViewBinding {
    private final View root;
    /**
     * Any of these is null when the root holds no view with that id, since findViewById returns
     * null then.
     */
    public final ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9;

    /**
     * The root is passed in rather than inflated here; DynamicItemContentBinding builds one from
     * its included view.
     */
    public DynamicImageBinding(View root) {
        this.root = root;
        image1 = root.findViewById(R.id.image1);
        image2 = root.findViewById(R.id.image2);
        image3 = root.findViewById(R.id.image3);
        image4 = root.findViewById(R.id.image4);
        image5 = root.findViewById(R.id.image5);
        image6 = root.findViewById(R.id.image6);
        image7 = root.findViewById(R.id.image7);
        image8 = root.findViewById(R.id.image8);
        image9 = root.findViewById(R.id.image9);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
