/*
 * Closes the dialog held in the activity's dialogBuilder when its cancel button is tapped, and
 * does nothing else.
 */
package com.mibetro.activity;

import android.view.View;

/**
 * Action dialog "取消".
 */
class JokesCommentCancelActionListener implements View.OnClickListener {

    final JokesCommentActivity activity;

    JokesCommentCancelActionListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialogBuilder.dismiss();
    }
}
