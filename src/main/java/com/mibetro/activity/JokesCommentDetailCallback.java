/*
 * Shows the comment count from a joke detail answer in commentCountText without storing it in the
 * activity's commentCount field. A failed request shows a network error toast after the base class
 * has run its own error handling.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeDetailBean;

import okhttp3.Call;
import okhttp3.Response;

class JokesCommentDetailCallback extends MyJsonCallBack<JokeDetailBean> {

    final JokesCommentActivity activity;

    JokesCommentDetailCallback(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JokeDetailBean result) {
        if ("1".equals(result.getStatus()) && result != null) {
            // Only the display changes here; commentCount keeps whatever value it had before.
            activity.commentCountText.setText(result.getData().getComct() + "");
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(call, response, e);
        Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
