/*
 * Takes a joke detail answer, stores the server's comment count in the activity's commentCount
 * field and shows it in commentCountText; a failed request only shows a network error toast.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeDetailBean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Keeps the joke's comment count from the detail answer in commentCount and shows it.
 */
class JokesCommentCountCallback extends MyJsonCallBack<JokeDetailBean> {

    final JokesCommentActivity activity;

    JokesCommentCountCallback(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JokeDetailBean result) {
        // A null body or any status other than "1" leaves both the field and the text unchanged.
        if (result != null && "1".equals(result.getStatus())) {
            activity.commentCount = result.getData().getComct();
            // Appending "" makes a String, so setText receives text.
            activity.commentCountText.setText(activity.commentCount + "");
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(call, response, e);
        Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
