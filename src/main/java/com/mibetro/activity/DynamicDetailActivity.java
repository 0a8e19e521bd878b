/*
 * Shows one tag's header (title, image and description) above a paged list of jokes fetched from a
 * tag-detail endpoint. loadData sends the tag id from the intent, the current pageIndex and two
 * auth values. TagDetailCallback fills the header and appends the returned jokes to the shared
 * jokes list, which it hands to MyJokesDetailAdapter. A swipe on the refresh layout raises
 * pageIndex and sets the inherited isLoading flag before calling loadData. The callback uses
 * isLoading and isRefreshing to decide whether to clear, append, roll back the page or show the
 * no-network view.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.MyJokesDetailAdapter;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.model.JokeItem;
import com.mibetro.model.TagDetailBean1;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.RecyclerViewHeader;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 标签详情
 */
public class DynamicDetailActivity extends BaseActivity  {
    ImageButton toTopButton;

    RelativeLayout noNetworkView;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MibeTroDao dao;
    /**
     * Read from the "tagID" int extra; getExtras() must be non-null, so the starting intent has to
     * carry extras.
     */
    private int tagId;
    TextView titleText;
    TextView contentText;
    ImageView topImage, noNetworkImage;
    SwipeRefreshLayout tagRefreshLayout;
    /**
     * All rows shown so far across pages; newJokes holds only the page from the last response.
     */
    List<JokeItem> jokes;
    List<JokeItem> newJokes;
    MyJokesDetailAdapter adapter;
    /**
     * Page requested next, starting at 0; it is raised before a pull and lowered again when that
     * page comes back empty or fails.
     */
    int pageIndex = 0;
    private RecyclerViewHeader headerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_details);
        dao = new MibeTroDao(this);
        tagId = getIntent().getExtras().getInt("tagID");
        jokes = new ArrayList<>();
        initViews();
    }


    private void initViews() {
        loadingView = findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.WHITE);
        //回到顶部
        toTopButton = (ImageButton) findViewById(R.id.ib_to_top);
        toTopButton.setOnClickListener(new ToTopClickListener(this));
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network_view);
        noNetworkImage = (ImageView) findViewById(R.id.iv_no_network);
        titleText = (TextView) findViewById(R.id.tv_title_bar);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.ll_btn_back);
        contentText = (TextView) findViewById(R.id.tv_top_content);
        topImage = (ImageView) findViewById(R.id.iv_top_image);
        tagRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        tagRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        tagRefreshLayout.setOnRefreshListener(new NextPageRefreshListener(this));

        loadingView = findViewById(R.id.load_progress_bar);

        headerView = (RecyclerViewHeader) findViewById(R.id.recycler_view_header);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // The touch listener returns false, so every touch still reaches the RecyclerView's own
        // handling.
        recyclerView.setOnTouchListener(new RecyclerTouchListener(this));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyJokesDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter receives the back-to-top button; ToTopClickListener hides it again after
        // jumping to the first row.
        adapter.setTopButton(toTopButton);
        headerView.attachTo(recyclerView);
        // The first load runs once the adapter is attached, so the callback can hand rows to it.
        loadData();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new BackClickListener(this));
    }

    final void loadData() {
        // With no connection no request is sent: a toast appears and the no-network image becomes
        // a retry button that calls loadData again.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
            noNetworkView.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.VISIBLE);
            noNetworkImage.setOnClickListener(new RetryClickListener(this));
        }
        else {
            String url = "http://open.jokesite.example/android/tagdetail";
            // The full-screen loader is only for a plain load; during a pull, the refresh layout's
            // own spinner shows progress.
            if (!isLoading && !isRefreshing) {
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            // The no-network view is hidden on every request path, in case an earlier failure
            // showed it.
            noNetworkView.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            // All parameters are sent as strings; for example, tag 7 on the third page sends id=7
            // and pageindex=2.
            params.put("id", ""+tagId);
            params.put("pageindex", ""+pageIndex);
            // skey comes from MD5Utils.generateHourlyToken and token from the stored preferences
            // through SpUtils.
            params.put("skey", MD5Utils.generateHourlyToken());
            params.put("token", SpUtils.getToken(this));
            // The response is handled by TagDetailCallback.
            OkHttpUtils.get(url).params(params).execute(new TagDetailCallback(this));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(adapter != null){
            // Rebinds all rows on each resume; the adapter is null only before initViews runs.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share flows started from this screen receive
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back pauses the adapter's web views before finishing; any other key is ignored, and the
        // method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter != null) {
                adapter.pauseWebViews();
                finish();
            }
            else {
                finish();
            }
        }
        return false;
    }

    static class ToTopClickListener implements View.OnClickListener {

        ToTopClickListener(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        final DynamicDetailActivity owner;

        @Override
        public void onClick(View view) {
            owner.toTopButton.setVisibility(View.GONE);
            owner.recyclerView.scrollToPosition(0);
        }
    }

    static class NextPageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final DynamicDetailActivity owner;

        NextPageRefreshListener(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        @Override
        public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
            // Any swipe direction loads the next page: isLoading tells the callback to append,
            // scroll and possibly roll back pageIndex.
            owner.isLoading = true;
            owner.pageIndex++;
            owner.loadData();
        }
    }

    static class RecyclerTouchListener implements View.OnTouchListener {
        final DynamicDetailActivity owner;

        RecyclerTouchListener(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }

    static class BackClickListener implements View.OnClickListener {
        /**
         * Same pause-then-finish as the back key, used for the back area that initViews makes
         * visible.
         */
        final DynamicDetailActivity owner;

        BackClickListener(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        @Override
        public void onClick(View view) {
            if (owner.adapter != null) {
                owner.adapter.pauseWebViews();
            }
            owner.finish();
        }
    }

    /**
     * Calls loadData again; if the network is still down, loadData shows the toast and the
     * no-network view once more.
     */
    static class RetryClickListener implements View.OnClickListener {
        final DynamicDetailActivity owner;

        RetryClickListener(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        @Override
        public void onClick(View view) {
            owner.loadData();
        }
    }

    /**
     * MyJsonCallBack parses the response into TagDetailBean1; onSuccess and onError then drive the
     * activity's lists, flags and views through owner.
     */
    static class TagDetailCallback extends MyJsonCallBack<TagDetailBean1> {
        final DynamicDetailActivity owner;

        TagDetailCallback(DynamicDetailActivity dynamicDetailActivity) {
            owner = dynamicDetailActivity;
        }

        @Override
        public void onSuccess(TagDetailBean1 tagDetailBean1) {
            // A null result changes nothing, so the loader or spinner stays visible.
            if (tagDetailBean1 != null) {
                String name = tagDetailBean1.data.getName();
                owner.titleText.setText(name);
                TagDetailBean1.DataBean dataBean = tagDetailBean1.getData();
                String image = dataBean.getImage();
                // The image field is a path appended to the site host and decoded into a 220 by
                // 220 bitmap for the header.
                Glide.with(owner.getApplicationContext()).load("http://www.jokesite.example" + image).asBitmap().placeholder(R.mipmap.ic_default).into(new TopImageTarget(this, 220, 220));
                owner.contentText.setText(dataBean.getContent());
                owner.newJokes = dataBean.getJokelist();
                // A refresh replaces the list; a first load or page load appends to the rows
                // already there.
                if (owner.isRefreshing) {
                    owner.isRefreshing = false;
                    owner.jokes.clear();
                }
                owner.jokes.addAll(owner.newJokes);
                // The same jokes list is handed to the adapter each time, after the new rows are
                // added.
                owner.adapter.setJokes(owner.jokes);
                if (owner.isLoading) {
                    // Example: pageIndex is 2, a pull makes it 3 and the server returns an empty
                    // list, so the toast shows and pageIndex goes back to 2 for the next pull.
                    if (dataBean.getJokelist() != null && dataBean.getJokelist().size() == 0) {
                        Toast.makeText(owner, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        owner.pageIndex--;
                    }
                    // Scrolls down by one refresh-layout height to bring the newly appended rows
                    // into view.
                    owner.recyclerView.smoothScrollBy(0, owner.tagRefreshLayout.getHeight());
                    owner.isLoading = false;
                }
                // Both progress indicators are cleared, whichever way the load started.
                owner.loadingView.setVisibility(View.GONE);
                owner.tagRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
            // During a pull the spinner stops and the page it asked for is asked again next time;
            // otherwise the loading view gives way to the no-network view, whose image retries.
            if (owner.isRefreshing || owner.isLoading) {
                owner.tagRefreshLayout.setRefreshing(false);
                // Example: a pull raised pageIndex from 2 to 3; on failure it returns to 2.
                if (owner.isLoading) {
                    owner.isLoading = false;
                    owner.pageIndex--;
                }
            } else {
                owner.loadingView.setVisibility(View.GONE);
                owner.noNetworkView.setVisibility(View.VISIBLE);
                owner.noNetworkImage.setVisibility(View.VISIBLE);
                owner.noNetworkImage.setOnClickListener(new RetryClickListener(owner));
            }
            // The toast shows on every error path, whether or not a pull was running.
            Toast.makeText(owner, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the callback, whose owner is the activity, and shows the loaded header bitmap in
     * topImage.
     */
    static class TopImageTarget extends SimpleTarget<Bitmap> {
        final TagDetailCallback owner;

        TopImageTarget(TagDetailCallback callback, int width, int height){
            super(width, height);
            owner = callback;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
            owner.owner.topImage.setImageBitmap(bitmap);
        }
    }
}
