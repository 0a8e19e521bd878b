package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.mibetro.app.App;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCommentBean;

import okhttp3.Call;
import okhttp3.Response;

class JokeDetailsActivity$8 extends MyJsonCallBack<JokeCommentBean> {
    final /* synthetic */ JokeDetailsActivity this$0;

    JokeDetailsActivity$8(JokeDetailsActivity jokeDetailsActivity) {
        this.this$0 = jokeDetailsActivity;
    }

    @Override
    public void onSuccess(JokeCommentBean jokeCommentBean) {
        if ("1".equals(jokeCommentBean.getStatus())) {
            int comct;
            App.needsRefresh = true;
            App.dataChanged = true;
            this.this$0.commentInput.setText(null);
            Toast.makeText(this.this$0, "评论成功", 0).show();
            comct = this.this$0.joke.getComct();
            this.this$0.joke.setComct(comct + 1);
            this.this$0.commentCountText.setText(this.this$0.joke.getComct() + "");
            this.this$0.dao.saveCount("joke_comment", this.this$0.jokeId, this.this$0.joke.getComct());
            // A success response must carry at least one comment; an empty data list throws here.
            JokeCommentBean.CommentDataBean bean = (JokeCommentBean.CommentDataBean) jokeCommentBean.getData().get(0);
            // The new comment goes to the top of the list.
            this.this$0.commentItems.add(0, bean);
            this.this$0.adapter.setComments(this.this$0.commentItems);
            // Any footer is dropped once the list holds a comment.
            if (this.this$0.commentListView.getFooterViewsCount() > 0) {
                this.this$0.commentListView.removeFooterView(this.this$0.footerView);
                return;
            }
            return;
        }
        // These checks are independent: both toasts can show, or neither when no known error
        // matches.
        if ("skey error".equals(jokeCommentBean.getMsg())) {
            Toast.makeText(this.this$0, "评论失败", 0).show();
        }
        if ("2".equals(jokeCommentBean.getError())) {
            Toast.makeText(this.this$0, "禁止敏感字", 0).show();
        }
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        // The parent's handling runs first, then the generic network toast.
        super.onError(call, response, e);
        Toast.makeText(this.this$0, "网络异常，请稍后重试", 0).show();
    }
}
