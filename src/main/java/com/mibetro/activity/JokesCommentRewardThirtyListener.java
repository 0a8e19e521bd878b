/*
 * Passes the tapped view and the string "30" to the activity's selectReward; the amount is kept as
 * text, like every amount button.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 30.
 */
class JokesCommentRewardThirtyListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardThirtyListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "30");
    }
}
