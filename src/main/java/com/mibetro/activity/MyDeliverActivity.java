/*
 * Shows a paged list of jokes submitted by one user: the signed-in user, or the user whose id
 * arrives in the "uid" extra. onCreate fixes the user, builds the views, then loads page 0. A pull
 * down or up on the refresh layout sets the inherited isRefreshing or isLoading flag and moves
 * pageIndex before calling loadJokes again. Every page lands in the shared jokes list, which is
 * handed whole to the adapter. Both network callbacks clear the two flags, so the next gesture
 * starts from a neutral state.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.JokeDetailsRecycleAdapter2;
import com.mibetro.app.AppUrl;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeItem;
import com.mibetro.model.JokeListBean;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的投稿 / 他的投稿（extra "uid"，没有时为登录用户）
 */
public class MyDeliverActivity extends BaseActivity {
    private boolean isOwn;
    private String userId;
    private RecyclerView recyclerView;
    private ImageButton toTopButton;
    private View noDataView;
    private TextView noDataText;
    private JokeDetailsRecycleAdapter2 adapter;
    /**
     * All loaded pages in order. A refresh clears it, a pull up appends to it, and the adapter
     * always receives this same list.
     */
    private List<JokeItem> jokes = new ArrayList<>();
    /**
     * Zero-based page asked for by the next loadJokes. It is changed before the request, so an
     * empty page has to be undone afterwards.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deliver);
        // A missing extra and an empty one both count as viewing one's own submissions.
        isOwn = TextUtils.isEmpty(getIntent().getStringExtra("uid"));
        userId = isOwn ? SpUtils.getUserId(this) : getIntent().getStringExtra("uid");
        // The views must exist before loadJokes, because its callbacks touch the adapter, the
        // empty view and the refresh layout.
        initViews();
        loadJokes();
    }

    private void initViews() {
        initTitleBar(isOwn ? "我的投稿" : "他的投稿");
        noDataView = findViewById(R.id.no_data_view);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        // Tapping the network error view retries with the current pageIndex and flags.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadJokes();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // A top pull restarts at page 0 and replaces the list; a bottom pull asks for the
                // next page and appends it. For example, after pages 0 and 1 are loaded, a bottom
                // pull requests page 2.
                if (direction == SwipeRefreshLayoutDirection.TOP) {
                    isRefreshing = true;
                    pageIndex = 0;
                } else {
                    isLoading = true;
                    pageIndex++;
                }
                loadJokes();
            }
        });
        toTopButton = (ImageButton) findViewById(R.id.ib_to_top);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 自己的投稿显示审核、受赏状态
        adapter = new JokeDetailsRecycleAdapter2(this, isOwn);
        adapter.setScrollTopButton(toTopButton);
        recyclerView.setAdapter(adapter);
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
            }
        });
    }

    final void loadJokes() {
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("pageindex", "" + pageIndex);
        sendGetRequest(AppUrl.myJokeUrl, params, new MyJsonCallBack<JokeListBean>() {
            @Override
            public void onSuccess(JokeListBean bean) {
                // A null bean and an empty page are handled alike.
                List<JokeItem> data = bean == null ? null : bean.getJokeData();
                if (data == null || data.isEmpty()) {
                    // An empty page after a pull up means the end was reached. pageIndex drops
                    // back, for example from 3 to 2, so the next pull asks for page 3 again.
                    if (isLoading) {
                        pageIndex--;
                        Toast.makeText(MyDeliverActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else if (jokes.isEmpty() || isRefreshing) {
                        jokes.clear();
                        adapter.setJokes(jokes);
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText(isOwn ? "您还没有投稿哦，快去投稿吧~" : "他还没有投稿哦");
                    }
                } else {
                    // On refresh the old pages are dropped before the new page 0 is added, so
                    // entries are not duplicated.
                    if (isRefreshing) {
                        jokes.clear();
                    }
                    noDataView.setVisibility(View.GONE);
                    jokes.addAll(data);
                    adapter.setJokes(jokes);
                }
                // The flags are reset for every reply, so the next TOP or BOTTOM gesture is judged
                // afresh.
                isLoading = false;
                isRefreshing = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // During a pull the list already on screen stays and only the spinner stops. A
                // failed first load swaps the progress bar for the tappable error view.
                if (isRefreshing || isLoading) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                isLoading = false;
                isRefreshing = false;
                Toast.makeText(MyDeliverActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng share SDK so share flows started from this screen can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible floating view owned by the adapter. Only when none is
        // showing does the activity close.
        if (adapter.getFloatingView() != null && adapter.getFloatingView().getVisibility() == View.VISIBLE) {
            adapter.removeFloatingView();
        } else {
            super.onBackPressed();
        }
    }
}
