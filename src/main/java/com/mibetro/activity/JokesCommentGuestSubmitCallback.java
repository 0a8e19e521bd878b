/*
 * Handles the answer to posting a comment. On status "1", the returned comment is put at the top
 * of the activity's comments list and the list is handed to the adapter again. Any other status
 * shows a toast that depends on the refusal.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCommentBean;

import okhttp3.Call;
import okhttp3.Response;

class JokesCommentGuestSubmitCallback extends MyJsonCallBack<JokeCommentBean> {

    final JokesCommentActivity activity;

    JokesCommentGuestSubmitCallback(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JokeCommentBean result) {
        if ("1".equals(result.getStatus())) {
            Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
            // Only the first entry of the answer's data is inserted; any further entries are
            // ignored.
            JokeCommentBean.CommentDataBean comment = result.getData().get(0);
            activity.comments.add(0, comment); // 插入列表第一行
            activity.commentAdapter.setComments(activity.comments);
        } else {
            // The two checks are independent. An answer with both the "skey error" message and
            // error "2" shows two toasts, and one with neither shows none.
            if ("skey error".equals(result.getMsg())) {
                Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
            }
            if ("2".equals(result.getError())) {
                Toast.makeText(activity, "禁止敏感字", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(call, response, e);
        // A failed request only prints to standard output, and the user sees nothing.
        System.out.println("请求失败");
    }
}
