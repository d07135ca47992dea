/*
 * Looks up the user home screen's views under one root: the header, counts, follow button, tabs
 * and pager. The constructor wires back, follow and the two count views to whichever
 * UserHomeActivity is set at click time, so clicks before setActivity do nothing. setUser copies a
 * SnsUser's name, intro and three formatted counts into the text views, and is the only way those
 * private views get text from outside.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talnovex.clean.R;
import com.talnovex.clean.module.user.UserHomeActivity;
import com.talnovex.clean.repository.remote.bean.sns.SnsUser;

/**
 * activity_user_home: the header (name, intro, following / follower / liked counts, follow button),
 * the posts tab; variables activity (back, follow, the two lists) and user.
 */
public class ActivityUserHomeBinding extends ViewsBinding {
    public final AppBarLayout appBarLayout;
    public final ImageView avatarView;
    public final View backgroundView;
    public final View countLayout;
    public final TextView followButton;
    public final View headerGroup;
    public final View labelLayout;
    public final TextView signatureText;
    public final TabLayout tabLayout;
    public final View toolbarAnchor;
    public final View userInfoLayout;
    public final ViewPager2 viewPager;
    /**
     * The name and count views stay private, so callers reach them only through setUser and the
     * click listeners.
     */
    private final TextView userName;
    private final TextView followingCount;
    private final TextView followerCount;
    private final TextView likedCount;
    private UserHomeActivity activity;

    public ActivityUserHomeBinding(@Nullable Object component, View root) {
        super(component, root);
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        avatarView = root.findViewById(R.id.avatar_view);
        backgroundView = root.findViewById(R.id.background_view);
        countLayout = root.findViewById(R.id.count_layout);
        followButton = root.findViewById(R.id.follow_button);
        headerGroup = root.findViewById(R.id.header_group);
        labelLayout = root.findViewById(R.id.label_layout);
        signatureText = root.findViewById(R.id.signature_text);
        tabLayout = root.findViewById(R.id.tab_layout);
        toolbarAnchor = root.findViewById(R.id.toolbar_anchor);
        userInfoLayout = root.findViewById(R.id.user_info_layout);
        viewPager = root.findViewById(R.id.view_pager);
        userName = root.findViewById(R.id.user_name);
        followingCount = root.findViewById(R.id.following_count);
        followerCount = root.findViewById(R.id.follower_count);
        likedCount = root.findViewById(R.id.liked_count);
        // The back view is not kept in a field. A layout without R.id.back makes this call throw
        // during construction.
        root.findViewById(R.id.back).setOnClickListener(v -> {
            if (activity != null) {
                activity.closePage();
            }
        });
        followButton.setOnClickListener(v -> {
            if (activity != null) {
                activity.followWithLoginCheck();
            }
        });
        // The count views act as buttons: following opens the following list and followers opens
        // the follower list. The liked count has no click handler.
        followingCount.setOnClickListener(v -> {
            if (activity != null) {
                activity.openFollowingList();
            }
        });
        followerCount.setOnClickListener(v -> {
            if (activity != null) {
                activity.openFollowerList();
            }
        });
    }

    /**
     * Read on each click, so a change takes effect at once, and null disables all four handlers.
     */
    public void setActivity(@Nullable UserHomeActivity activity) {
        this.activity = activity;
    }

    public void setUser(@Nullable SnsUser user) {
        // A null user changes nothing, so the views keep whatever they showed before rather than
        // being cleared.
        if (user != null) {
            userName.setText(user.getName());
            // The text shown is exactly what the format methods return; this binding does not
            // format the numbers itself.
            signatureText.setText(user.formatIntro());
            followingCount.setText(user.formatFollow());
            followerCount.setText(user.formatFollowed());
            likedCount.setText(user.formatLikedSum());
        }
    }
}
