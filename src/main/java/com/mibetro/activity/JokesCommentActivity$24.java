package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 10.
 */
class JokesCommentActivity$24 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$24(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "10");
    }
}
