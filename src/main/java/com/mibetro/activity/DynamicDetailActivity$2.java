package com.mibetro.activity;

import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

class DynamicDetailActivity$2 implements SwipeRefreshLayout.OnRefreshListener {
    final DynamicDetailActivity owner;

    DynamicDetailActivity$2(DynamicDetailActivity dynamicDetailActivity) {
        owner = dynamicDetailActivity;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // A pull always fetches the next page: isLoading is set and pageIndex advanced before
        // loadData runs.
        owner.isLoading = true;
        owner.pageIndex++;
        owner.loadData();
    }
}
