package com.mibetro.activity;

import android.view.View;

class DynamicDetailActivity$4 implements View.OnClickListener {
    final DynamicDetailActivity owner;

    DynamicDetailActivity$4(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    @Override
    public void onClick(View view) {
        // Pauses web views before finishing, the same as the back key does.
        if (owner.adapter != null) {
            owner.adapter.pauseWebViews();
        }
        owner.finish();
    }
}
