/*
 * Closes the action dialog first. It then checks connectivity with NetworkUtils and either opens
 * the report reason dialog or shows a toast saying the network is unavailable; no request is sent
 * from here.
 */
package com.mibetro.activity;

import android.view.View;
import android.widget.Toast;

import com.mibetro.utils.NetworkUtils;

/**
 * Action dialog "举报": closes the dialog and opens the report reasons when online.
 */
class JokesCommentReportActionListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentReportActionListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.showReportDialog();
        } else {
            Toast.makeText(activity, "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
