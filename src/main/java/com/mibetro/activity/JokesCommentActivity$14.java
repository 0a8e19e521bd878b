package com.mibetro.activity;

import android.view.View;

/**
 * Action dialog "取消".
 */
class JokesCommentActivity$14 implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentActivity$14(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
    }
}
