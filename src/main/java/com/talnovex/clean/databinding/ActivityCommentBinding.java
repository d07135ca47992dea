/*
 * Wraps an inflated activity_comment root. The constructor looks up each view by id once, builds a
 * DynamicItemContentBinding over the included post and attaches the click and text handlers right
 * away. The handlers read the activity field only when they fire, so the screen may set the
 * activity after construction; until then taps and typing reach nothing. setDynamic copies the
 * post's content and like count into the included views, and vm is kept for the screen to read
 * back.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talnovex.clean.R;
import com.talnovex.clean.module.comment.CommentActivity;
import com.talnovex.clean.module.comment.vm.CommentViewModel;
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean;

/**
 * activity_comment: the post (include), its comments and the reply bar; back calls
 * activity.closeActivity(), the reply text goes to activity.replyTextListener, send to
 * activity.sendComment(). Variables activity, vm, dynamic.
 */
public class ActivityCommentBinding extends ViewsBinding {
    public final AppBarLayout appBar;
    public final View dynamicLayout;
    public final View back;
    /**
     * A second binding over the included view, built from the view with the id include, so
     * setDynamic can reach its content and likeCount.
     */
    public final DynamicItemContentBinding include;
    public final TextView commentCount;
    public final XRecyclerView recyclerView;
    public final TextView noData;
    public final View replyLayout;
    public final EditText replyEdit;
    public final TextView sendIcon;
    private CommentActivity activity;
    private CommentViewModel vm;
    private DynamicBean dynamic;

    public ActivityCommentBinding(@Nullable Object component, View root) {
        super(component, root);
        appBar = root.findViewById(R.id.app_bar);
        dynamicLayout = root.findViewById(R.id.dynamic_layout);
        back = root.findViewById(R.id.back);
        // If the layout lacks R.id.include, findViewById gives null and that null is what
        // DynamicItemContentBinding receives.
        include = new DynamicItemContentBinding(root.findViewById(R.id.include));
        commentCount = root.findViewById(R.id.comment_count);
        recyclerView = root.findViewById(R.id.recycler_view);
        noData = root.findViewById(R.id.no_data);
        replyLayout = root.findViewById(R.id.reply_layout);
        replyEdit = root.findViewById(R.id.reply_edit);
        sendIcon = root.findViewById(R.id.send_icon);
        // The listener reads the activity field at click time, not at construction, so a later
        // setActivity takes effect without rewiring. A null activity makes the tap do nothing.
        back.setOnClickListener(v -> {
            if (activity != null) {
                activity.closeActivity();
            }
        });
        sendIcon.setOnClickListener(v -> {
            if (activity != null) {
                activity.sendComment();
            }
        });
        // The listener is passed inside a lambda, so the activity's listener is looked up when the
        // lambda runs, not at construction, when activity is still null. A null activity yields
        // null.
        onText(replyEdit, () -> activity == null ? null : activity.getReplyTextListener());
    }

    /**
     * Only stores the reference; no view changes, because the handlers look the activity up on
     * every event.
     */
    public void setActivity(@Nullable CommentActivity activity) {
        this.activity = activity;
    }

    @Nullable
    public CommentActivity getActivity() {
        return activity;
    }

    @Nullable
    public CommentViewModel getVm() {
        return vm;
    }

    public void setVm(@Nullable CommentViewModel vm) {
        this.vm = vm;
    }

    /**
     * Only a non-null post updates the views. Passing null clears the field but leaves the texts
     * that were shown before.
     */
    public void setDynamic(@Nullable DynamicBean dynamic) {
        this.dynamic = dynamic;
        if (dynamic != null) {
            include.content.setText(dynamic.getContent());
            include.likeCount.setText(dynamic.formatLikeCount());
        }
    }

    @Nullable
    public DynamicBean getDynamic() {
        return dynamic;
    }
}
