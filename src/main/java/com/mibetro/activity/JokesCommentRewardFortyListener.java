/*
 * Passes the tapped view and the string "40" to the activity's selectReward; the amount is kept as
 * text, like every amount button.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 40.
 */
class JokesCommentRewardFortyListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardFortyListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "40");
    }
}
