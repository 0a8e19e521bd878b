/*
 * Overlays a header view on a RecyclerView inside a shared FrameLayout and makes it move like part
 * of the list. attachTo wraps the list if needed, adds an item decoration that pushes item 0 down
 * by the header's measured height, and follows scroll events to translate the header with item 0.
 * Touches on the header are shifted into the list's coordinates and fed to the list, so dragging
 * the header scrolls the list. Everything except plain LinearLayout behaviour depends on
 * recyclerView, which stays null until attachTo runs.
 */
package com.mibetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * RecyclerView 的头部：盖在列表顶部，列表的第一项让出头部的高度，头部跟着列表一起滚动。
 * 在头部上开始的滑动交给列表处理。
 */
public class RecyclerViewHeader extends LinearLayout {

    private RecyclerView recyclerView;

    public RecyclerViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets vertical only when the XML gave no orientation, so an explicit one is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        if (!a.hasValue(0)) {
            setOrientation(VERTICAL);
        }
        a.recycle();
    }

    /**
     * 把头部放到列表上方，并随列表滚动。在 setLayoutManager 之后调用。
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        placeOver(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only adapter position 0 gets the offset; its top gap equals the header height
                // and leaves room under the overlay.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getMeasuredHeight();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                followList();
            }
        });
    }

    /** 头部和列表需在同一个 FrameLayout 中，否则包一层 FrameLayout */
    private void placeOver(RecyclerView list) {
        // The list must already have a parent, since the new frame is inserted into that parent at
        // the list's index.
        ViewGroup listParent = (ViewGroup) list.getParent();
        if (getParent() == listParent && listParent instanceof FrameLayout) {
            bringToFront();
            return;
        }
        // Keeps a fixed positive height from the header's old params; match_parent, wrap_content
        // or missing params fall back to wrap_content.
        int height = getLayoutParams() != null && getLayoutParams().height > 0
                ? getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int index = listParent.indexOfChild(list);
        ViewGroup.LayoutParams listParams = list.getLayoutParams();
        // The list is removed before going into the frame because a view can have only one parent;
        // its old params go to the frame so the frame takes its place.
        listParent.removeView(list);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        listParent.addView(frame, index, listParams);
    }

    private void followList() {
        float top = 0;
        // When item 0 is attached, the header follows that item's decorated top, which includes
        // the offset. Once item 0 is scrolled away, the header moves up by its own height so it is
        // fully hidden. With no children it rests at 0.
        if (recyclerView.getChildCount() > 0) {
            View first = recyclerView.getChildAt(0);
            if (recyclerView.getChildAdapterPosition(first) == 0) {
                top = recyclerView.getLayoutManager().getDecoratedTop(first);
            } else {
                top = -getHeight();
            }
        }
        // Adds the list's position relative to the header, so the offset is measured from the
        // list's top. Example: both tops 0 and item 0's decorated top at -50 give translationY
        // -50.
        setTranslationY(recyclerView.getTop() - getTop() + top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (recyclerView != null && h != oldh) {
            // 头部高度变了（如图片加载完），让列表重新留出位置
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.invalidateItemDecorations();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (recyclerView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        MotionEvent event = toListEvent(ev);
        boolean intercept = recyclerView.onInterceptTouchEvent(event);
        // The copy made by toListEvent is recycled after use; the original event still belongs to
        // the framework.
        event.recycle();
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (recyclerView == null) {
            return super.onTouchEvent(ev);
        }
        MotionEvent event = toListEvent(ev);
        boolean handled = recyclerView.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    private MotionEvent toListEvent(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        // Shifts the copy by the header's position, translation included, minus the list's
        // position, mapping header-local coordinates to list-local ones.
        event.offsetLocation(getLeft() + getTranslationX() - recyclerView.getLeft(),
                getTop() + getTranslationY() - recyclerView.getTop());
        return event;
    }
}
