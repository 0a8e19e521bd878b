/*
 * Resets pageIndex to 0 before reloading, so the list callback replaces the list. Neither
 * isRefreshing nor isLoading is set, so another failure shows the error view again.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Tapping the no-network view loads the comments again.
 */
class JokesCommentRetryListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRetryListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageIndex = 0;
        activity.loadComments();
    }
}
