/*
 * ViewPager that lets the current page be dragged down to dismiss it. With an ImagePagerAdapter,
 * onInterceptTouchEvent takes over a single-finger move that goes more than DISTANCE pixels down
 * and at most DISTANCE sideways, and only while the shown image or video sits at its top.
 * onTouchEvent then moves, shrinks and fades the view set through setCurrentShowView. On release,
 * a fast or long drag calls DragListener.onDismiss; otherwise startBackAnimation slides the view
 * back and resets state on its last frame. downX, downY and dragState are shared by all these
 * steps.
 */
package com.talnovex.clean.module.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.boycy815.pinchimageview.PinchImageView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.image.ImagePageFragment;
import com.talnovex.clean.module.player.image.ImageFragment;
import com.talnovex.clean.module.player.view.VideoView2;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ScreenUtils;

//自定义ViewPager，处理拖动效果
public class DragViewPager extends ViewPager implements View.OnClickListener {

    //下拉超过该距离才开始拖动
    private static final int DISTANCE = 50;
    private static final String TAG = "DragViewPager";
    /**
     * Drag states: NONE at rest, DRAGGING once moveView runs, and BACK_ANIM while the return
     * animation plays. onTouchEvent ignores all events in BACK_ANIM.
     */
    private static final int NONE = 0, DRAGGING = 1, BACK_ANIM = 2;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; every offset, scale and alpha is measured
     * from them. screenHeight sets the range for scaling and fading.
     */
    private float downX, downY, screenHeight;

    private VelocityTracker velocityTracker;

    private DragListener dragListener;

    private View currentShowView;

    private int dragState = NONE;

    /**
     * Index reported by onPageSelected; onTouchEvent never starts a drag while it is 1.
     */
    private int currentPage;


    public DragViewPager(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Creates the tracker lazily; computeYVelocity recycles it, so each gesture gets a new one.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    //计算速度
    private float computeYVelocity() {
        float velocity = 0;
        if (velocityTracker != null) {
            // Units of 1000 give pixels per second, the same scale as the 1200 threshold in
            // onTouchEvent.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getYVelocity();
            resetVelocityTracker();
        }
        return velocity;
    }

    /**
     * Maps alpha, clamped to 0..1, onto black; for example 0.5 gives alpha 127 because the cast
     * truncates 127.5.
     */
    private int getBackgroundColor(float alpha) {
        alpha = Math.min(1, Math.max(0, alpha));
        int a = (int) (alpha * 255);
        return Color.argb(a, 0, 0, 0);
    }

    /**
     * Y runs back to downY and X follows by the same fraction of the Y path. For example, with
     * down at (100,200) and release at (160,600), curY 400 gives fraction 0.5 and x 130.
     */
    private void onBackAnimUpdateX(float fromY, float fromX, ValueAnimator animation) {
        float curY = (float) animation.getAnimatedValue();
        float fraction = (curY - downY) / (fromY - downY);
        moveView(downX + (fromX - downX) * fraction, curY);

        // The final frame is recognised by an animated fraction of 1; state resets only then.
        if (animation.getAnimatedFraction() >= 1f) {
            // Clearing the anchor and setting NONE lets onTouchEvent accept events again and start
            // the next gesture fresh.
            downX = downY = 0;
            dragState = NONE;
        }
    }

    /**
     * Used when the release is at the start height: X is animated and the derived Y always equals
     * downY, because fromY equals downY.
     */
    private void onBackAnimUpdateY(float fromX, float fromY, ValueAnimator animation) {
        float curX = (float) animation.getAnimatedValue();
        float fraction = (curX - downX) / (fromX - downX);
        moveView(curX, downY + (fromY - downY) * fraction);

        if (animation.getAnimatedFraction() >= 1f) {
            downX = downY = 0;
            dragState = NONE;
        }
    }

    //按拖动距离平移视图，向下拖动时同时缩小视图并减淡背景
    private void moveView(float x, float y) {
        // With no view set, nothing moves and dragState keeps its old value.
        if (currentShowView == null) {
            return;
        }

        float scale = 1, alpha = 1;
        // Once set, later ACTION_MOVE events keep dragging even if the offset drops back to
        // DISTANCE or less.
        dragState = DRAGGING;
        float activeX = x - downX;//x距离，也可以小于0
        float activeY = y - downY;//y距离，也可以小于0

        // Only downward offsets shrink and fade. Fading reaches 0 at half the screen height and
        // scaling at a full height; for example, activeY 480 on a 1920 screen gives scale 0.75 and
        // alpha 0.5.
        if (activeY > 0) {
            scale = 1 - Math.abs(activeY) / screenHeight;
            alpha = 1 - Math.abs(activeY) / (screenHeight / 2);
        }

        currentShowView.setTranslationX(activeX);
        currentShowView.setTranslationY(activeY);

        scaleView(scale);
        setBackgroundColor(getBackgroundColor(alpha));
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    //松手后未达到关闭条件，动画移回原位
    private void startBackAnimation(float currX, float currY) {
        dragState = BACK_ANIM;
        ValueAnimator a;
        // Three cases: a release at another height animates Y back, a release exactly at the start
        // point counts as a tap, and any other release animates X alone.
        if (currY != downY) {
            a = ValueAnimator.ofFloat(currY, downY);
            a.setDuration(300);
            a.addUpdateListener(anim -> onBackAnimUpdateX(currY, currX, anim));

        } else if (currX == downX) {
            // There is no movement to undo, so state resets at once and no animator starts.
            dragState = NONE;
            if (dragListener != null) {
                dragListener.onTap();
            }
            return;

        } else {
            a = ValueAnimator.ofFloat(currX, downX);
            a.setDuration(300);
            a.addUpdateListener(anim -> onBackAnimUpdateY(currX, currY, anim));
        }
        a.start();
    }

    //缩小或放大图片
    private void scaleView(float scale) {
        // Clamped to 0.3..1, so the view never shrinks below 30 percent. Relies on moveView having
        // checked currentShowView for null.
        scale = Math.min(Math.max(scale, 0.3f), 1f);
        currentShowView.setScaleX(scale);
        currentShowView.setScaleY(scale);
    }

    /**
     * Called from the constructor; screenHeight must be set before any drag because moveView and
     * onTouchEvent divide by it.
     */
    public void init(Context context) {
        screenHeight = ScreenUtils.getScreenHeight(context);
        setBackgroundColor(Color.BLACK);

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (dragListener != null) {
            dragListener.onTap();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        // Drag interception applies only to ImagePagerAdapter pages; other adapters go straight to
        // the ViewPager's own interception.
        if (getAdapter() instanceof ImagePagerAdapter) {
            ImagePagerAdapter adapter = ((ImagePagerAdapter) getAdapter());
            // When the current index is not below getCount(), this returns false without asking
            // the ViewPager.
            if (adapter.getCount() <= getCurrentItem()) return false;
            Fragment fragment = adapter.getFragment(getCurrentItem());
            // Pages that are neither fragment type are treated as video pages in the ACTION_MOVE
            // branch.
            boolean isImage = fragment instanceof ImageFragment
                    || fragment instanceof ImagePageFragment;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MyLog.log(TAG, "onInterceptTouchEvent:ACTION_DOWN");
                    // The pager's onTouchEvent does not receive ACTION_DOWN when a child handles
                    // it, so the anchor is also recorded here.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    MyLog.log(TAG, "onInterceptTouchEvent:ACTION_MOVE " + event.getPointerCount());

                    View fragmentView = fragment.getView();
                    // Gestures with more than one pointer are never intercepted, which leaves
                    // pinch zoom to the child.
                    if (fragmentView != null && event.getPointerCount() == 1) {
                        if (isImage) {
                            //图片已处于顶部时，向下滑动才拦截
                            PinchImageView mIvImage = fragmentView.findViewById(R.id.image);
                            PointF pointF = mIvImage.getCenter();

                            // The image counts as at its top when the center's y is at most the
                            // view height divided by the zoom scale and then by 2; for example, a
                            // 1000 px view at scale 2 needs y <= 250.
                            if (pointF != null &&
                                    pointF.y <= mIvImage.getHeight() / mIvImage.getScale() / 2) {
                                int x = (int) (event.getRawX() - downX);
                                int y = (int) (event.getRawY() - downY);
                                // Intercepts only a mostly vertical downward move: dx 30, dy 80
                                // intercepts, but dx 70, dy 80 does not.
                                if (y > DISTANCE && Math.abs(x) <= DISTANCE) {
                                    MyLog.log(TAG, " intercept touch ");
                                    intercept = true;
                                }
                            }

                        } else {
                            VideoView2 videoView2 = fragmentView.findViewById(R.id.video_view);
                            //居中向上了
                            if (videoView2.getY() + videoView2.getHeight() / 2f <=
                                    videoView2.getHeight() / videoView2.getScaleY() / 2) {

                                int x = (int) (event.getRawX() - downX);
                                int y = (int) (event.getRawY() - downY);

                                if (y > DISTANCE && Math.abs(x) <= DISTANCE) {
                                    MyLog.log(TAG, " intercept touch ");
                                    intercept = true;
                                }
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    MyLog.log(TAG, "onInterceptTouchEvent:ACTION_UP");
                    break;
            }
        } else {
            MyLog.log(TAG, "No BasePagerAdapter");
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent; otherwise the
        // ViewPager can still intercept for horizontal paging.
        return intercept || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        // Touches are not handled during the return animation, so a new drag cannot disturb it.
        if (dragState == BACK_ANIM) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                MyLog.log(TAG, "ACTION_MOVE");
                trackVelocity(ev);
                int y = (int) (ev.getRawY() - downY);
                // A drag starts on a downward offset past DISTANCE and continues while DRAGGING,
                // even if the finger moves back up.
                if ((y > DISTANCE || dragState == DRAGGING)
                        && currentPage != 1) {
                    MyLog.log(TAG, "moveView");
                    consume = true;
                    moveView(ev.getRawX(), ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releases that never started a drag leave state unchanged and fall through to the
                // ViewPager.
                if (dragState == DRAGGING) {
                    float currX = ev.getRawX();
                    float currY = ev.getRawY();
                    //速度足够快或下拉超过屏幕高度四分之一则关闭
                    float velocityY = computeYVelocity();
                    // Dismisses when the downward speed is at least 1200 px/s or the distance in
                    // either direction is more than a quarter of the screen; on a 1920 px screen,
                    // a slow 500 px drag dismisses.
                    if (velocityY >= 1200 || Math.abs(currY - downY) > screenHeight / 4) {
                        if (dragListener != null) dragListener.onDismiss(currentShowView);
                    } else {
                        startBackAnimation(currX, currY);
                    }
                }
                break;
        }
        return consume || super.onTouchEvent(ev);
    }

    /**
     * Registering the pager as the view's click listener sends plain clicks on the view to
     * DragListener.onTap.
     */
    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
        if (this.currentShowView != null)
            this.currentShowView.setOnClickListener(this);
    }

    /**
     * The listener may stay null; every call site checks it before use.
     */
    public void setIAnimClose(DragListener listener) {
        this.dragListener = listener;
    }

    //拖动关闭处理
    public interface DragListener {
        //单击视图
        void onTap();

        //下拉关闭图片查看视图
        void onDismiss(View v);
    }
}
