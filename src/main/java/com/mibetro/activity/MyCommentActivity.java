/*
 * Lists the comments written by one user, paged by pageIndex through a swipe layout that can be
 * pulled at both ends. The user is the signed-in one when the intent has no "uid" extra. A pull
 * from the top sets isRefreshing and resets pageIndex to 0, and a pull from the bottom sets
 * isLoading and advances it. loadComments sends the current page, and its callback merges the
 * answer into comments, shows or hides the no-data view and clears both flags.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.JokeCommentListAdapter;
import com.mibetro.app.AppUrl;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的评论 / 他的评论（extra "uid"，没有时为登录用户）
 */
public class MyCommentActivity extends BaseActivity {
    /**
     * True when viewing one's own comments; it chooses the title and the empty-list text.
     */
    private boolean isOwn;
    /**
     * The user whose comments are requested, taken from the extra or, for one's own comments, from
     * SpUtils.
     */
    private String userId;
    private ListView commentList;
    private View noDataView;
    private TextView noDataText;
    private JokeCommentListAdapter adapter;
    private List<JokeCommentBean.CommentDataBean> comments = new ArrayList<>();
    /**
     * Zero-based page number sent as pageindex; only the swipe listener and the empty-page
     * rollback below change it.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // A missing extra and an empty one both count as one's own comments, since
        // TextUtils.isEmpty treats null and "" alike.
        isOwn = TextUtils.isEmpty(getIntent().getStringExtra("uid"));
        userId = isOwn ? SpUtils.getUserId(this) : getIntent().getStringExtra("uid");
        initViews();
        loadComments();
    }

    private void initViews() {
        initTitleBar(isOwn ? "我的评论" : "他的评论");
        noDataView = findViewById(R.id.no_data_view);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry uses the current pageIndex and sets neither flag, so another failure
                // shows the error view again.
                loadComments();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // BOTH allows pulls at the top and at the bottom; the direction passed to onRefresh then
        // chooses between refreshing and loading the next page.
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutDirection.TOP) {
                    isRefreshing = true;
                    pageIndex = 0;
                } else {
                    isLoading = true;
                    // pageIndex is advanced before the request, and the callback steps it back if
                    // that page comes back empty.
                    pageIndex++;
                }
                loadComments();
            }
        });
        commentList = (ListView) findViewById(R.id.list_comment);
        adapter = new JokeCommentListAdapter(this);
        commentList.setAdapter(adapter);
    }

    final void loadComments() {
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("pageindex", "" + pageIndex);
        sendGetRequest(AppUrl.myCommentUrl, params, new MyJsonCallBack<JokeCommentBean>() {
            @Override
            public void onSuccess(JokeCommentBean bean) {
                // A null body is treated the same as an empty page.
                List<JokeCommentBean.CommentDataBean> data = bean == null ? null : bean.getData();
                if (data == null || data.isEmpty()) {
                    // For example, a bottom pull on page 2 asks for page 3 and gets nothing.
                    // pageIndex goes back to 2 and the rows stay, so the next bottom pull asks for
                    // page 3 again.
                    if (isLoading) {
                        pageIndex--;
                        Toast.makeText(MyCommentActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else if (comments.isEmpty() || isRefreshing) {
                        comments.clear();
                        adapter.setComments(comments);
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText(isOwn ? "您还没有发表过评论哦~" : "他还没有发表过评论哦");
                    }
                } else {
                    // Only a top pull drops the old rows; the first load and bottom pulls append
                    // to them.
                    if (isRefreshing) {
                        comments.clear();
                    }
                    // Rows have arrived, so a no-data view left from an earlier empty answer is
                    // hidden.
                    noDataView.setVisibility(View.GONE);
                    comments.addAll(data);
                    adapter.setComments(comments);
                }
                // Both flags are cleared on every answer, so the next pull starts from a clean
                // state.
                isLoading = false;
                isRefreshing = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // During a pull only the spinner stops and the rows stay; on a first load or a
                // retry, the error view replaces the loading view.
                if (isRefreshing || isLoading) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                isLoading = false;
                isRefreshing = false;
                Toast.makeText(MyCommentActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
