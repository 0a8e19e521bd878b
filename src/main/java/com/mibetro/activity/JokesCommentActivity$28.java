package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 50.
 */
class JokesCommentActivity$28 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$28(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "50");
    }
}
