/*
 * Shows one tag's header image, description and a paged list of joke items, fetching each page
 * with the tag id from the launching intent. loadData is the single fetch path: it runs on start,
 * on a pull from the refresh layout after advancing pageIndex, and on a tap on the error view. The
 * inherited isLoading and isRefreshing flags tell the callback whether to append, replace or roll
 * back a page. The adapter shows the results, is given the back-to-top button, and owns a floating
 * view that back presses close first.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.JokeDetailsRecycleAdapter2;
import com.mibetro.app.App;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeItem;
import com.mibetro.model.TagDetailBean1;
import com.mibetro.view.RecyclerViewHeader;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TagDetailsActivity extends BaseActivity {

    private static final String TAG = "TagDetailsActivity";
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerViewHeader recyclerViewHeader;

    JokeDetailsRecycleAdapter2 adapter;

    /**
     * jokes accumulates every page shown, while jokeList holds only the page most recently
     * returned.
     */
    List<JokeItem> jokes;
    List<JokeItem> jokeList;

    TextView topContentView;
    ImageView topImageView;
    ImageButton toTopButton;

    private String tagId;
    private String tagName;
    /**
     * Zero-based page counter sent as pageindex. It is advanced before a pull fetch and stepped
     * back when that fetch yields nothing or fails.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_details);
        jokes = new ArrayList<>();
        tagId = getIntent().getStringExtra("tagId");
        tagName = getIntent().getStringExtra("tagName");
        initView();
    }

    private void initView() {
        initTitleBar(tagName);
        toTopButton = (ImageButton) findViewById(R.id.ib_to_top);
        topContentView = (TextView) findViewById(R.id.tv_top_content);
        topImageView = (ImageView) findViewById(R.id.iv_top_image);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                isLoading = true;
                pageIndex++;
                loadData();
            }
        });

        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry refetches the current pageIndex without changing it.
                loadData();
            }
        });
        recyclerViewHeader = (RecyclerViewHeader) findViewById(R.id.recycler_view_header);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JokeDetailsRecycleAdapter2(this, false);
        recyclerView.setAdapter(adapter);

        adapter.setScrollTopButton(toTopButton);
        recyclerViewHeader.attachTo(recyclerView);
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
            }
        });
        loadData();
    }

    final void loadData() {
        RequestParams params = new RequestParams();
        params.put("id", tagId);
        params.put("pageindex", "" + pageIndex);
        sendGetRequest("http://open.jokesite.example/android/tagdetail", params, new MyJsonCallBack<TagDetailBean1>() {

            @Override
            public void onSuccess(TagDetailBean1 data) {
                if (data == null) {
                    return;
                }
                // Only a status of "1" counts as success. Any other status is routed through
                // onError with null arguments, so it gets the same rollback and error display as a
                // network failure.
                if ("1".equals(data.getStatus())) {
                    TagDetailBean1.DataBean dataBean = data.getData();
                    if (dataBean != null) {
                        String imageUrl = dataBean.getImage();
                        // Animated GIFs load straight into the view with the source cached on
                        // disk. Other images are decoded as a 220 by 220 bitmap and set by hand.
                        // Paths that do not start with http are prefixed with the site host.
                        if (imageUrl.endsWith(".gif")) {
                            Glide.with(TagDetailsActivity.this)
                                    .load(imageUrl.startsWith("http") ? imageUrl : "http://www.jokesite.example" + imageUrl)
                                    .asGif()
                                    .placeholder(R.mipmap.ic_default)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(topImageView);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(imageUrl.startsWith("http") ? imageUrl : "http://www.jokesite.example" + imageUrl)
                                    .asBitmap()
                                    .placeholder(R.mipmap.ic_default)
                                    .into(new SimpleTarget<Bitmap>(220, 220) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            topImageView.setImageBitmap(bitmap);
                                        }
                                    });
                        }
                        topContentView.setText(dataBean.getContent());
                        jokeList = dataBean.getJokelist();
                        // An empty page during a pull means the end was reached. pageIndex is
                        // rolled back so the next pull asks for the same page again; for example,
                        // pulling from page 2 to 3 and getting nothing leaves it at 2.
                        if (jokeList == null || jokeList.size() == 0) {
                            if (isLoading) {
                                isLoading = false;
                                pageIndex--;
                                Toast.makeText(TagDetailsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When isRefreshing is set, the earlier pages are dropped so the new
                            // page replaces them instead of being appended.
                            if (isRefreshing) {
                                isRefreshing = false;
                                jokes.clear();
                            }
                            jokes.addAll(jokeList);
                            adapter.setJokes(jokes);
                            if (isLoading) {
                                // After an appended page, scrolling by the refresh layout's height
                                // brings the new items into view.
                                int height = refreshLayout.getHeight();
                                recyclerView.smoothScrollBy(0, height);
                                isLoading = false;
                            }
                        }
                        // These run whenever a data bean arrives, whether the page was empty or
                        // not, so the spinner and the refresh indicator stop in both cases.
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    onError(null, null, null);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // A failed pull undoes its page advance and stops the indicator while keeping the
                // list on screen. A failed first load swaps the spinner for the tappable error
                // view.
                if (isLoading) {
                    isLoading = false;
                    pageIndex--;
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(TagDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to UMShareAPI so the share library receives the outcome of
        // screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // App.dataChanged is a shared flag. Clearing it after the redraw means the list is redrawn
        // once per change rather than on every resume.
        if (adapter != null && App.dataChanged) {
            adapter.notifyDataSetChanged();
            App.dataChanged = false;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible floating view from the adapter is closed first. Only when none is showing does
        // back leave the screen.
        if (adapter.getFloatingView() != null && adapter.getFloatingView().getVisibility() == View.VISIBLE) {
            adapter.removeFloatingView();
        } else {
            super.onBackPressed();
        }
    }
}
