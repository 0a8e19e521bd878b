/*
 * Dismisses the action dialog and then asks the activity to show the reward dialog, both on the
 * same tap and in that order.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Action dialog "打赏": closes the dialog and opens the reward dialog.
 */
class JokesCommentRewardActionListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardActionListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
        activity.showRewardDialog();
    }
}
