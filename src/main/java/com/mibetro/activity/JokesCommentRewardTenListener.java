/*
 * Passes the tapped view and the string "10" to the activity's selectReward; the amount is kept as
 * text, like every amount button.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 10.
 */
class JokesCommentRewardTenListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardTenListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "10");
    }
}
