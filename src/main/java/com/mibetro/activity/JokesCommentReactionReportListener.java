/*
 * Sends the report through the activity's submitAudit when the "offensive" reason is tapped; the
 * chosen reason is not passed along.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "反感": sends the report.
 */
class JokesCommentReactionReportListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentReactionReportListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
