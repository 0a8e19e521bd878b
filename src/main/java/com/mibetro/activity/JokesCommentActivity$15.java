package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "欺诈": sends the report.
 */
class JokesCommentActivity$15 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$15(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
