package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 5.
 */
class JokesCommentActivity$23 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$23(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "5");
    }
}
