package com.mibetro.activity;

import android.view.View;

/**
 * Action dialog "打赏": closes the dialog and opens the reward dialog.
 */
class JokesCommentActivity$12 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$12(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
        activity.showRewardDialog();
    }
}
