/*
 * Wraps one content view and adds a floating circular progress indicator, pulled out from the top
 * edge when the list can't scroll further up, or from the bottom when it can't scroll down.
 * startDragIfNeeded decides whether a move past the touch slop is a pull in an allowed direction.
 * movePull then maps half the finger distance onto the circle's position and its progress drawing.
 * A release beyond refreshDistance calls startRefresh, which parks the circle, spins it and
 * notifies the listener; shorter pulls and cancels call hideCircle.
 */
package com.mibetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.mibetro.R;

/**
 * 下拉刷新、上拉加载的布局。包裹一个列表（RecyclerView 或 ListView），
 * 列表到顶后继续下拉、到底后继续上拉时显示一个转圈的进度，松手超过距离就回调 OnRefreshListener。
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /**
     * Finger travel is halved into pull distance, so a 64 dp threshold takes 128 dp of drag.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATE_DURATION = 200;

    /**
     * Added in the constructor, so it comes before children inflated from XML; every other child
     * is treated as content.
     */
    private final ImageView circleView;
    private final CircularProgressDrawable progress;
    private final int circleSize;
    /**
     * Pull distance in pixels that a release must exceed to refresh; it also scales the arrow,
     * trim and rotation.
     */
    private final int refreshDistance;
    private final int touchSlop;

    private OnRefreshListener listener;
    private SwipeRefreshLayoutDirection direction;
    private boolean refreshing;
    private boolean pullUp;
    private boolean beingDragged;
    private float initialY;
    /**
     * Current pull in pixels after DRAG_RATE, never negative; reset when a drag starts and when
     * the circle hides.
     */
    private float pullDistance;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circleSize = (int) (40 * density);
        refreshDistance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayout);
        // The attribute indexes the enum by declaration order, 0 TOP, 1 BOTTOM, 2 BOTH; the
        // default 0 allows pull-down only.
        direction = SwipeRefreshLayoutDirection.values()[a.getInt(R.styleable.SwipeRefreshLayout_srl_direction, 0)];
        a.recycle();

        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        progress.setArrowEnabled(true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        circleView = new ImageView(context);
        circleView.setBackground(circle);
        circleView.setImageDrawable(progress);
        ViewCompat.setElevation(circleView, 4 * density);
        circleView.setVisibility(GONE);
        addView(circleView);
        // Needed so getChildDrawingOrder is consulted and the circle is drawn above the content.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Resource IDs are resolved to color ints because the drawable takes colors.
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        progress.setColorSchemeColors(colors);
    }

    /**
     * 当前这次刷新是否由上拉（底部）触发。
     */
    public boolean isPullUp() {
        return pullUp;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Turning on while already refreshing does nothing. Otherwise the circle appears from the top
     * and the listener is not called, because startRefresh gets false. Turning off stops the spin
     * and slides the circle out.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (this.refreshing) {
                return;
            }
            pullUp = false;
            circleView.animate().cancel();
            circleView.setVisibility(VISIBLE);
            // Parks the circle just above the top edge, so startRefresh animates it down into
            // view.
            moveCircle(0);
            startRefresh(false);
        } else {
            this.refreshing = false;
            progress.stop();
            hideCircle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != circleView) {
                // Every non-circle child exactly fills the padded area; negative sizes from large
                // padding are clamped to 0.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
            }
        }
        circleView.measure(MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != circleView && child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        width - getPaddingRight(), height - getPaddingBottom());
            }
        }
        // The circle is centred horizontally at the top; its vertical place comes only from
        // translationY.
        int left = (width - circleSize) / 2;
        circleView.layout(left, 0, left + circleSize, circleSize);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 进度圈总是画在最上面
        int circleIndex = indexOfChild(circleView);
        // With three children and the circle at index 0, draw positions 0, 1 and 2 map to children
        // 1, 2 and 0.
        if (i == childCount - 1) {
            return circleIndex;
        }
        return i >= circleIndex ? i + 1 : i;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, refreshing or without content, the gesture is left to the children.
        if (!isEnabled() || refreshing || findTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Intercepts only after startDragIfNeeded recognizes a pull; until then moves reach the
        // list.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || findTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                if (beingDragged) {
                    // initialY already includes the slop, so the pull starts at 0 at the point of
                    // recognition; pull-up reverses the sign.
                    float dy = pullUp ? initialY - ev.getY() : ev.getY() - initialY;
                    movePull(dy * DRAG_RATE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    // At density 2, refreshDistance is 128 px, so more than 256 px of finger
                    // travel past the slop triggers a refresh.
                    if (pullDistance > refreshDistance) {
                        startRefresh(true);
                    } else {
                        hideCircle();
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    hideCircle();
                }
                return false;
        }
        return true;
    }

    private void startDragIfNeeded(float y) {
        if (beingDragged) {
            return;
        }
        View target = findTarget();
        float dy = y - initialY;
        // A downward pull needs TOP or BOTH and a target that can't scroll further up; the upward
        // branch mirrors this at the bottom.
        if (dy > touchSlop && direction != SwipeRefreshLayoutDirection.BOTTOM
                && !target.canScrollVertically(-1)) {
            pullUp = false;
            beingDragged = true;
            // Moves the start point by the slop so the pull distance begins at 0 rather than
            // jumping.
            initialY += touchSlop;
        } else if (dy < -touchSlop && direction != SwipeRefreshLayoutDirection.TOP
                && !target.canScrollVertically(1)) {
            pullUp = true;
            beingDragged = true;
            initialY -= touchSlop;
        }
        // Resets the indicator for a new pull: cancels a running hide, shows the arrow at full
        // opacity and parks the circle just outside the edge.
        if (beingDragged) {
            pullDistance = 0;
            circleView.animate().cancel();
            progress.setArrowEnabled(true);
            progress.setAlpha(255);
            circleView.setVisibility(VISIBLE);
            moveCircle(0);
        }
    }

    private void movePull(float distance) {
        // Pulling back past the start clamps to 0. percent caps at 1 while rotation keeps growing.
        // Example: refreshDistance 128 and pull 64 give trim 0 to 0.4, arrow scale 0.5 and
        // rotation 0.25.
        pullDistance = Math.max(0, distance);
        float percent = Math.min(1f, pullDistance / refreshDistance);
        progress.setStartEndTrim(0f, 0.8f * percent);
        progress.setArrowScale(percent);
        progress.setProgressRotation(pullDistance / refreshDistance * 0.5f);
        // The circle stops following the finger at 1.5 times refreshDistance.
        moveCircle(Math.min(pullDistance, refreshDistance * 1.5f));
    }

    /** offset：进度圈从顶部（或底部）边缘露出的距离 */
    private void moveCircle(float offset) {
        // At the top the circle starts above the edge and slides down; at the bottom it starts at
        // the layout height and slides up. Offset 0 leaves it just outside either edge.
        circleView.setTranslationY(pullUp ? getHeight() - offset : offset - circleSize);
    }

    private void startRefresh(boolean notify) {
        refreshing = true;
        progress.setArrowEnabled(false);
        progress.start();
        // At rest the circle's far side is refreshDistance from the edge; for a top pull with
        // refreshDistance 128 and circleSize 80, translationY is 48.
        float rest = pullUp ? getHeight() - refreshDistance : refreshDistance - circleSize;
        circleView.animate().translationY(rest).setDuration(ANIMATE_DURATION).start();
        if (notify && listener != null) {
            // The reported direction comes from where this pull started, so BOTH is never passed
            // to the listener.
            listener.onRefresh(pullUp ? SwipeRefreshLayoutDirection.BOTTOM : SwipeRefreshLayoutDirection.TOP);
        }
    }

    private void hideCircle() {
        pullDistance = 0;
        // An already hidden circle needs no animation, but pullDistance is still cleared above.
        if (circleView.getVisibility() != VISIBLE) {
            return;
        }
        float hidden = pullUp ? getHeight() : -circleSize;
        // The view turns GONE only when the slide ends; a new drag cancels the animation first,
        // and a cancelled animation skips the end action.
        circleView.animate().translationY(hidden).setDuration(ANIMATE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                circleView.setVisibility(GONE);
            }
        }).start();
    }

    /** 找到真正滚动的列表：子 View 本身，或它里面的第一个可滚动的 View */
    private View findTarget() {
        // Only the first non-circle child is examined; later children are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != circleView) {
                View scrolling = findScrollingView(child);
                return scrolling != null ? scrolling : child;
            }
        }
        return null;
    }

    private static View findScrollingView(View view) {
        // ScrollingView matches support-library scrollers such as RecyclerView, and AbsListView
        // matches ListView and GridView. The first match in a depth-first walk of visible children
        // wins.
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    View found = findScrollingView(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
