/*
 * Looks up the fullscreen player and its thumbnail image once, at construction; nothing is wired
 * or bound.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.almetor.player.VideoView2;
import com.talnovex.clean.R;

/** activity_video_fullscreen: the player over the video's thumbnail. */
public class ActivityVideoFullscreenBinding extends ViewsBinding {
    public final VideoView2 videoView;
    public final ImageView thumbImage;

    public ActivityVideoFullscreenBinding(@Nullable Object component, View root) {
        super(component, root);
        // findViewById returns null when the id is absent, and so would either field.
        videoView = root.findViewById(R.id.video_view);
        thumbImage = root.findViewById(R.id.thumb_image);
    }
}
