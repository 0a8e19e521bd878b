/*
 * Passes the tapped view and the string "50" to the activity's selectReward; the amount is kept as
 * text, like every amount button.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 50.
 */
class JokesCommentRewardFiftyListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentRewardFiftyListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "50");
    }
}
