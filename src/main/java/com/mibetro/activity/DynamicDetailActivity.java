package com.mibetro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.adapter.MyJokesDetailAdapter;
import com.mibetro.base.BaseActivity;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.model.JokeItem;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.RecyclerViewHeader;
import com.mibetro.view.SwipeRefreshLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签详情
 */
public class DynamicDetailActivity extends BaseActivity  {
    ImageButton toTopButton;

    RelativeLayout noNetworkView;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MibeTroDao dao;
    private int tagId;
    TextView titleText;
    TextView contentText;
    ImageView topImage, noNetworkImage;
    SwipeRefreshLayout refreshLayout2;
    List<JokeItem> jokes;
    List<JokeItem> newJokes;
    MyJokesDetailAdapter adapter;
    /**
     * Page requested by the next load; it starts at 0 and each pull adds one before loading.
     */
    int pageIndex = 0;
    private RecyclerViewHeader headerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_details);
        dao = new MibeTroDao(this);
        // Requires an int "tagID" extra; getExtras() returns null when the intent carries no
        // extras.
        tagId = getIntent().getExtras().getInt("tagID");
        jokes = new ArrayList<>();
        initViews();
    }


    private void initViews() {
        loadingView = findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.WHITE);
        //回到顶部
        toTopButton = (ImageButton) findViewById(R.id.ib_to_top);
        toTopButton.setOnClickListener(new DynamicDetailActivity$1(this));
        noNetworkView = (RelativeLayout) findViewById(R.id.no_network_view);
        noNetworkImage = (ImageView) findViewById(R.id.iv_no_network);
        titleText = (TextView) findViewById(R.id.tv_title_bar);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.ll_btn_back);
        contentText = (TextView) findViewById(R.id.tv_top_content);
        topImage = (ImageView) findViewById(R.id.iv_top_image);
        refreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout2.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        refreshLayout2.setOnRefreshListener(new DynamicDetailActivity$2(this));

        loadingView = findViewById(R.id.load_progress_bar);

        headerView = (RecyclerViewHeader) findViewById(R.id.recycler_view_header);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setOnTouchListener(new DynamicDetailActivity$3(this));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyJokesDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setTopButton(toTopButton);
        headerView.attachTo(recyclerView);
        loadData();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new DynamicDetailActivity$4(this));
    }

    final void loadData() {
        // Without a connection no request is sent; the no-network view is shown and tapping its
        // image calls loadData again.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
            noNetworkView.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.VISIBLE);
            noNetworkImage.setOnClickListener(new DynamicDetailActivity$5(this));
        }
        else {
            String call = "http://open.jokesite.example/android/tagdetail";
            // The full-screen loading view appears only for a load that is neither a pull nor a
            // refresh.
            if (!isLoading && !isRefreshing) {
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            noNetworkView.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("id", ""+tagId);
            params.put("pageindex", ""+pageIndex);
            // skey comes from MD5Utils.generateHourlyToken(), and token is read through SpUtils.
            params.put("skey", MD5Utils.generateHourlyToken());
            params.put("token", SpUtils.getToken(this));
            // The response is handled by DynamicDetailActivity$6.
            OkHttpUtils.get(call).params(params).execute(new DynamicDetailActivity$6(this));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds every row each time the screen returns to the foreground.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started from this screen receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Web views in the adapter are paused before the screen finishes.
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
}
