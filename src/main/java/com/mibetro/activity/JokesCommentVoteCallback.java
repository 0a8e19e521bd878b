/*
 * Handles the like or dislike answer, with isZan choosing which count to update. The map's "data"
 * value is parsed as an int and leads to an error toast, no action, or raising the count by one
 * both on screen and in dao.
 */
package com.mibetro.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;

import java.util.Map;

/**
 * Like / dislike answer: "data" -4 is a system error; otherwise the count goes up by one and is
 * kept in the local store.
 */
class JokesCommentVoteCallback extends MyJsonCallBack<Object> {

    final JokesCommentActivity activity;
    final boolean isZan;

    JokesCommentVoteCallback(JokesCommentActivity activity, boolean isZan) {
        this.activity = activity;
        this.isZan = isZan;
    }

    @Override
    public void onSuccess(Object response) {
        Map<String, String> maps = (Map<String, String>) response;
        // A null map or an empty data value ends here with no toast; a value that is not a number
        // would make parseInt throw.
        if (maps == null || TextUtils.isEmpty(maps.get("data"))) {
            return;
        }
        switch (Integer.parseInt(maps.get("data"))) {
            case -4:
                Toast.makeText(activity, "系统错误", Toast.LENGTH_SHORT).show();
                break;
            // -1 and -2 give no message and no count change.
            case -1:
            case -2:
                break;
            default:
                if (isZan) {
                    // The new count is the joke's loaded zan plus one, so a loaded 12 is shown and
                    // stored as 13.
                    activity.likeCountText.setText((activity.joke.getZan() + 1) + "");
                    activity.dao.saveCount("joke_zan", activity.jokeId, activity.joke.getZan() + 1);
                } else {
                    // The same rule applies to dislikes: the loaded cai plus one is shown and
                    // saved under "joke_cai".
                    activity.unlikeCountText.setText((activity.joke.getCai() + 1) + "");
                    activity.dao.saveCount("joke_cai", activity.jokeId, activity.joke.getCai() + 1);
                }
                break;
        }
    }
}
