package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "反感": sends the report.
 */
class JokesCommentActivity$17 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$17(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
