/*
 * Sends the report through the activity's submitAudit when the fraud reason is tapped; the chosen
 * reason itself is not passed along.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Report reason "欺诈": sends the report.
 */
class JokesCommentCheatReportListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentCheatReportListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudit();
    }
}
