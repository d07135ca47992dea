/*
 * Looks up the video screen's container and reply views and wires the send button and the reply
 * text to the hosting activity.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.talnovex.clean.R;
import com.talnovex.clean.module.video.VideoActivity;

/** activity_video: the video pages' NavHost and the reply bar (text to onTextChanged, send to sendComment()). */
public class ActivityVideoBinding extends ViewsBinding {
    public final View videoContainer;
    public final View replyLayout;
    public final EditText replyEdit;
    public final View sendButton;

    public ActivityVideoBinding(@Nullable Object component, View root) {
        super(component, root);
        videoContainer = root.findViewById(R.id.videoContainer);
        replyLayout = root.findViewById(R.id.reply_layout);
        replyEdit = root.findViewById(R.id.reply_edit);
        sendButton = root.findViewById(R.id.send_button);
        // The root's context must be a VideoActivity or this cast throws; the listeners below keep
        // this activity reference.
        VideoActivity activity = (VideoActivity) root.getContext();
        sendButton.setOnClickListener(v -> activity.sendComment());
        // Passes the edit text together with a method reference bound to this same activity.
        onText(replyEdit, activity::getOnTextChanged);
    }
}
