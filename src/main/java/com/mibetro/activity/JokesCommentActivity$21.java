package com.mibetro.activity;

import android.view.View;

/**
 * Reward dialog "取消".
 */
class JokesCommentActivity$21 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$21(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
    }
}
