/*
 * Gathers a post row's views from its root at construction, so later reads need no lookup. Plain
 * views are found by id, and the nested image grid is built by wrapping the included view in
 * DynamicImageBinding.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.almetor.player.toro.ToroVideoView;
import com.talnovex.clean.R;

/** dynamic_item_content: a post's author icon, text, images, video and comment/like controls. */
public class DynamicItemContentBinding implements ViewBinding {
    private final View root;
    public final ImageView userIcon;
    public final TextView content;
    public final DynamicImageBinding imgIncluded;
    public final ImageView horizontalImage;
    public final ImageView verticalImage;
    public final ToroVideoView horizontalVideo;
    public final ToroVideoView verticalVideo;
    public final ImageView commentIcon;
    /**
     * The like area is kept as a whole view, as well as its icon and count.
     */
    public final View likeLayout;
    public final ImageView likeIcon;
    public final TextView likeCount;

    public DynamicItemContentBinding(View root) {
        this.root = root;
        userIcon = root.findViewById(R.id.user_icon);
        content = root.findViewById(R.id.content);
        // The included view is found first and handed to DynamicImageBinding, which does the nine
        // lookups inside it. If img_included were absent, that constructor would receive null and
        // throw on its first lookup.
        imgIncluded = new DynamicImageBinding(root.findViewById(R.id.img_included));
        horizontalImage = root.findViewById(R.id.horizontal_image);
        verticalImage = root.findViewById(R.id.vertical_image);
        horizontalVideo = root.findViewById(R.id.horizontal_video);
        verticalVideo = root.findViewById(R.id.vertical_video);
        commentIcon = root.findViewById(R.id.comment_icon);
        likeLayout = root.findViewById(R.id.like_layout);
        likeIcon = root.findViewById(R.id.like_icon);
        likeCount = root.findViewById(R.id.like_count);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
