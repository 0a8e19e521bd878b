package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "色情": sends the report.
 */
class JokesCommentActivity$16 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$16(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
