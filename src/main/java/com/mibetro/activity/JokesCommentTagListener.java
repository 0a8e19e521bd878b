/*
 * Opens TagDetailsActivity for the tapped tag, passing its id as a string and its name. position
 * indexes the joke's getTags() list, so the shown tags must be in that list's order.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.view.View;

import com.mibetro.view.MultipleTextViewGroup;

/**
 * Tapping a tag opens that tag's jokes.
 */
class JokesCommentTagListener implements MultipleTextViewGroup.OnMultipleTVItemClickListener {

    final JokesCommentActivity activity;

    JokesCommentTagListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMultipleTVItemClick(View view, int position) {
        Intent intent = new Intent(activity, TagDetailsActivity.class);
        intent.putExtra("tagId", activity.joke.getTags().get(position).getId() + "");
        intent.putExtra("tagName", activity.joke.getTags().get(position).getName());
        activity.startActivity(intent);
    }
}
