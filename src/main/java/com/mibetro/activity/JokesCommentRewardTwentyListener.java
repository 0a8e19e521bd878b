/*
 * Passes the tapped view and the string "20" to the activity's selectReward; the amount is kept as
 * text, like every amount button.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 20.
 */
class JokesCommentRewardTwentyListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardTwentyListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "20");
    }
}
