package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "其他": sends the report.
 */
class JokesCommentActivity$18 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$18(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
