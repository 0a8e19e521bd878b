/*
 * Handles the pull gesture by marking a refresh and restarting the comment load at page 0,
 * whatever the pull direction.
 */
package com.mibetro.activity;

import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

/**
 * Pull down reloads the comments from the first page.
 */
class JokesCommentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final JokesCommentActivity activity;

    JokesCommentRefreshListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // isRefreshing is set before loadComments, so on failure the list callback only stops the
        // spinner instead of showing the error view.
        activity.isRefreshing = true;
        activity.pageIndex = 0;
        activity.loadComments();
    }
}
