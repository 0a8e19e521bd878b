package com.mibetro.activity;

import android.view.MotionEvent;
import android.view.View;

class DynamicDetailActivity$3 implements View.OnTouchListener {
    final DynamicDetailActivity owner;

    DynamicDetailActivity$3(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves every touch to the RecyclerView's own handling.
        return false;
    }
}
