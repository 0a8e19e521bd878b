package com.mibetro.activity;

import android.view.View;

class JokeDetailsActivity$9 implements View.OnClickListener {
    final /* synthetic */ JokeDetailsActivity this$0;

    JokeDetailsActivity$9(JokeDetailsActivity jokeDetailsActivity) {
        this.this$0 = jokeDetailsActivity;
    }

    @Override
    public void onClick(View v) {
        // The action dialog closes first, so the reward dialog is not stacked on it.
        this.this$0.dialog.dismiss();
        this.this$0.showRewardDialog();
    }
}
