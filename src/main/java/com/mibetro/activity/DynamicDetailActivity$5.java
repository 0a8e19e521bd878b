package com.mibetro.activity;

import android.view.View;

class DynamicDetailActivity$5 implements View.OnClickListener {
    final DynamicDetailActivity owner;

    DynamicDetailActivity$5(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    @Override
    public void onClick(View view) {
        // Retries from the no-network screen; loadData checks connectivity again.
        owner.loadData();
    }
}
