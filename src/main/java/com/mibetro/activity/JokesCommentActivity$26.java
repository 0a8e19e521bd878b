package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 30.
 */
class JokesCommentActivity$26 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$26(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "30");
    }
}
