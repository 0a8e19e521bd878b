package com.mibetro.activity;

import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

/**
 * Pull down reloads the comments from the first page.
 */
class JokesCommentActivity$3 implements SwipeRefreshLayout.OnRefreshListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$3(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        activity.isRefreshing = true;
        activity.pageIndex = 0;
        activity.loadComments();
    }
}
