package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 20.
 */
class JokesCommentActivity$25 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$25(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "20");
    }
}
