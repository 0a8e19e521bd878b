/*
 * Adds edge-swipe-to-go-back to an Activity, whose context the constructor requires.
 * attachToActivity moves the decor view's content into this FrameLayout, and a ViewDragHelper lets
 * the user drag that content horizontally from a tracked edge. contentLeft holds the content's
 * horizontal offset and is updated by the drag callback and the finish animation; onLayout
 * reapplies it so a relayout doesn't snap the content back. On release the page either settles
 * back to 0 or the Activity is finished. scrollToFinishActivity slides the content off to the
 * right, then finishes on a later main-loop turn.
 */
package com.mibetro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回：包住 Activity 的内容，从左边缘向右拖动超过三分之一（或快速划动）时关闭页面。
 * scrollToFinishActivity() 先把页面滑出屏幕，动画结束后再调用 activity.finish()。
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Length in milliseconds of the slide-out animation in scrollToFinishActivity.
     */
    private static final int FINISH_DURATION = 250;

    private final Activity activity;
    private final ViewDragHelper dragHelper;
    private View content;
    /**
     * Offset in pixels of the content's left edge: 0 is fully shown, getWidth() is fully off
     * screen.
     */
    private int contentLeft;
    private boolean enableGesture = true;
    private int trackingEdges;

    public SwipeBackLayout(Context context) {
        super(context);
        activity = (Activity) context;
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Flings slower than 400 dp per second reach onViewReleased as zero velocity.
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    /**
     * 把 Activity 的内容移到本布局中，再把本布局放进 DecorView。
     */
    public void attachToActivity(Activity activity) {
        // The theme's window background is set on the moved content, so the content carries its
        // own background as it slides.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != null) {
            decorChild.setBackground(background);
        }
        // Focus is looked up before the move because removing the content from the decor view
        // clears it.
        View focused = decorChild.findFocus();
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
        if (focused != null) {
            // 移走内容时焦点被清掉，还给原来的控件
            focused.requestFocus();
        }
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * 页面滑出屏幕后再关闭 Activity（异步调用 activity.finish()）。
     */
    public void scrollToFinishActivity() {
        int width = getWidth();
        // With no content, no width yet, or the content already off screen, nothing is animated
        // and the finish is posted straight away.
        if (content == null || width == 0 || contentLeft >= width) {
            finishLater();
            return;
        }
        // Starts from the current offset, so a half-dragged page only covers the rest; for example
        // 360 to 1080 px in 250 ms.
        ValueAnimator animator = ValueAnimator.ofInt(contentLeft, width);
        animator.setDuration(FINISH_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContentTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishLater();
            }
        });
        animator.start();
    }

    private void finishLater() {
        // Posting runs finish() and the no-animation transition on a later main-looper turn,
        // outside the current callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    private void moveContentTo(int left) {
        // offsetLeftAndRight moves by a delta, so the absolute target is turned into a shift from
        // the current left.
        content.offsetLeftAndRight(left - content.getLeft());
        contentLeft = left;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout's layout puts the content back at its normal left; reapplying the offset
        // keeps a dragged or animating page in place.
        if (content != null && contentLeft != 0) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content == null) {
            return false;
        }
        // Errors from the helper count as no-intercept, so the touch goes on to the children.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            // 多指操作时 ViewDragHelper 可能越界
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Always consumes the event while gestures are on, so the helper gets the whole stream up
        // to the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives settleCapturedViewAt one frame at a time; each step moves the content and reports
        // through onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures only the content, and only for a pointer that started on an edge set
            // through setEdgeTrackingEnabled; while trackingEdges is 0, no drag starts.
            return child == content && dragHelper.isEdgeTouched(trackingEdges, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal moves over the content as a drag
            // when intercepting.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the layout width, so it can't go left of its normal
            // place.
            return Math.min(getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical movement stays pinned at 0.
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling finishes. With no measurable speed, more than a third of the
            // width is needed, for example 361 px of 1080. A leftward fling always settles back.
            if (xvel > 0 || (xvel == 0 && contentLeft > getWidth() / 3)) {
                // 关闭页面：finish() 会调用 scrollToFinishActivity() 把剩下的部分滑出去
                activity.finish();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}
