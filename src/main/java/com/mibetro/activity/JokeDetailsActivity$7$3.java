package com.mibetro.activity;

import android.view.View;

/**
 * Tapping the full-size image closes its window.
 */
class JokeDetailsActivity$7$3 implements View.OnClickListener {
    final /* synthetic */ JokeDetailsActivity$7 this$1;

    JokeDetailsActivity$7$3(JokeDetailsActivity$7 listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(View v) {
        JokeDetailsActivity activity = this.this$1.this$0;
        if (activity.overlayView != null) {
            activity.windowManager.removeView(activity.overlayView);
            activity.overlayView = null;
        }
    }
}
