package com.mibetro.activity;

import android.view.View;

class DynamicDetailActivity$1 implements View.OnClickListener {

    DynamicDetailActivity$1(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    final DynamicDetailActivity owner;

    @Override
    public void onClick(View view) {
        // Hides the button, then jumps to position 0 without animation.
        owner.toTopButton.setVisibility(View.GONE);
        owner.recyclerView.scrollToPosition(0);
    }
}
