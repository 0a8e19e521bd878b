/*
 * Base activity that lets a screen be dismissed by dragging it sideways through a SwipeBackLayout
 * attached to the window. onCreate makes the window transparent and builds the layout.
 * onPostCreate attaches the layout once the content exists. finish is intercepted so that a normal
 * close first plays the slide-out.
 */
package com.mibetro.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.mibetro.view.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackLayout swipeBackLayout;
    private boolean finishing;
    private boolean swipeBackEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window and the cleared decor background let the screen beneath show
        // through while this one is dragged away.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views not found in the normal content tree are looked up in the swipe layout instead.
        if (v == null)
            return swipeBackLayout.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setGestureEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    /**
     * 当滑动屏幕的时候,可以检测到屏幕的边缘来滑动退出
     */
    public void enableEdgeTracking() {
        swipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setSwipeBackEnabled(boolean enabled) {
        this.swipeBackEnabled = enabled;
    }

    public void scrollBackAndFinish() {
        swipeBackLayout.scrollToFinishActivity();
    }

    @Override
    public void finish() {
        // The first call starts the slide-out and marks finishing. A later call while finishing,
        // or any call with swipe-back disabled, really finishes and clears the flag.
        if (swipeBackEnabled && !finishing) {
            // 如果启用了滑动结束，而且没有正在执行结束操作
            scrollBackAndFinish();
            finishing = true;
        } else {
            finishing = false;
            super.finish();
        }
    }


}
