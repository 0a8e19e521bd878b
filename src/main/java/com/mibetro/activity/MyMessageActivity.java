/*
 * Shows the user's messages in a swipe-refresh list, with a retrying error view and a loading view
 * hidden once a page answers. Each pull increments pageIndex before calling loadMessages, so the
 * first request asks for page 0 and later pulls ask for 1, 2 and so on. refreshLayout, errorView,
 * loadingView and isLoading are inherited. onSuccess only clears the loading state and never fills
 * the adapter.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.MessageListViewAdapter;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

public class MyMessageActivity extends BaseActivity {

    private String userId;
    private ListView messageList;
    private MessageListViewAdapter messageAdapter;

    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        userId = getIntent().getStringExtra("uId");
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.my_message));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // isLoading is set before the request and cleared in onSuccess.
                isLoading = true;
                pageIndex++;
                loadMessages();
            }
        });
        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry resends the current page without incrementing pageIndex.
                loadMessages();
            }
        });
        messageList = (ListView) findViewById(R.id.list_message);
        messageAdapter = new MessageListViewAdapter(this);
        messageList.setAdapter(messageAdapter);
        loadMessages();
    }

    final void loadMessages() {
        RequestParams params = new RequestParams();
        // The page number goes out as a string parameter.
        params.put("pageindex", "" + pageIndex);
        sendGetRequest("http://open.app-host.example/android/xxxx", params, new MyJsonCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
