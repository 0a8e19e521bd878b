package com.mibetro.activity;

import android.view.View;

/**
 * Tapping the no-network view loads the comments again.
 */
class JokesCommentActivity$4 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$4(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageIndex = 0;
        activity.loadComments();
    }
}
