/*
 * Closes the dialog held in dialogBuilder without sending anything; an amount already stored in
 * the activity's rewardAmount is left as it is.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward dialog "取消".
 */
class JokesCommentRewardCancelListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardCancelListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
    }
}
