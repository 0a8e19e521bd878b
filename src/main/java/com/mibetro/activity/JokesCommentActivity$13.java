package com.mibetro.activity;

import android.view.View;
import android.widget.Toast;

import com.mibetro.utils.NetworkUtils;

/**
 * Action dialog "举报": closes the dialog and opens the report reasons when online.
 */
class JokesCommentActivity$13 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$13(JokesCommentActivity activity) {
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
