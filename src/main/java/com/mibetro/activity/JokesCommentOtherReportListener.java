/*
 * Sends the report through the activity's submitAudit when the "other" reason is tapped; the
 * chosen reason is not passed along.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "其他": sends the report.
 */
class JokesCommentOtherReportListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentOtherReportListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
