/*
 * Applies one page of the comment list answer to the activity's shared state. It stops the loading
 * and refresh indicators, merges the page into comments according to pageIndex, hands the list to
 * the adapter and adds or removes the footer. Both isRefreshing and isLoading are cleared on
 * success and on error, so the next pull can start.
 */
package com.mibetro.activity;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCommentBean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Comment list answer: page 0 replaces the list, later pages are appended; with no comments the
 * footer view is shown under the joke.
 */
class JokesCommentListCallback extends MyJsonCallBack<JokeCommentBean> {

    final JokesCommentActivity activity;

    JokesCommentListCallback(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JokeCommentBean result) {
        activity.loadingView.setVisibility(View.GONE);
        activity.refreshLayout.setRefreshing(false);
        // A null body leaves moreComments null, so nothing is appended, but the list is still
        // handed to the adapter.
        activity.moreComments = result == null ? null : result.getData();
        // pageIndex must be set before the request is sent. On page 0 the old rows are dropped
        // first, so a page-0 answer with no data leaves the list empty and the footer shown.
        if (activity.pageIndex == 0) {
            activity.comments.clear();
        }
        if (activity.moreComments != null) {
            activity.comments.addAll(activity.moreComments);
        }
        activity.commentAdapter.setComments(activity.comments);
        if (activity.comments.isEmpty()) {
            // The count check keeps the footer from being added twice when several empty answers
            // arrive in a row.
            if (activity.commentListView.getFooterViewsCount() == 0) {
                activity.commentListView.addFooterView(activity.footerView, null, false);
            }
        } else if (activity.commentListView.getFooterViewsCount() > 0) {
            activity.commentListView.removeFooterView(activity.footerView);
        }
        activity.isRefreshing = false;
        activity.isLoading = false;
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(call, response, e);
        // During a pull only the spinner stops and the rows stay. On a first load the loading view
        // is replaced by the error view.
        if (activity.isRefreshing || activity.isLoading) {
            activity.refreshLayout.setRefreshing(false);
        } else {
            activity.loadingView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }
        activity.isRefreshing = false;
        activity.isLoading = false;
        Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
