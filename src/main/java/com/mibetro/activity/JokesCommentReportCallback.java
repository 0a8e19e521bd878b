/*
 * Handles the answer to a report. Status "1" shows a thank-you toast, any other status or a null
 * body shows nothing, and a failed request shows a network error toast after the base class's
 * error handling.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCheckBean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Report answer.
 */
class JokesCommentReportCallback extends MyJsonCallBack<JokeCheckBean> {

    final JokesCommentActivity activity;

    JokesCommentReportCallback(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JokeCheckBean result) {
        if (result != null && "1".equals(result.getStatus())) {
            Toast.makeText(activity, "感谢举报，我们会尽快处理", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(call, response, e);
        Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
