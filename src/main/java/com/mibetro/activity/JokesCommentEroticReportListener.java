/*
 * Sends the report through the activity's submitAudit when the pornography reason is tapped; the
 * chosen reason is not passed along.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "色情": sends the report.
 */
class JokesCommentEroticReportListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentEroticReportListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
