package com.mibetro.activity;

import android.view.View;

/**
 * Reward amount 40.
 */
class JokesCommentActivity$27 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$27(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectReward(v, "40");
    }
}
