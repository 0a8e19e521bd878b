/*
 * Shows the gift-exchange orders of either the signed-in user or the user whose id arrives in the
 * "uid" extra, fetched from a remote order endpoint. onCreate chooses the user, builds the views
 * and fires the first request. After that, swipe gestures call loadOrders again, first setting
 * isLoading or isRefreshing so the shared callback knows whether to append, replace or show the
 * empty state. Results pile up in dataList, which the adapter copies into its own list. Item
 * clicks read dataList by position to open the detail screen, so both lists must keep the same
 * order.
 */
package com.mibetro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.MyOrderBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyGiftActivity extends BaseActivity {
    private Context context;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    MyGiftAdapter adapter;
    /**
     * True when the "uid" extra is absent or empty; it selects the stored user id, the title
     * string and the wording of the empty-state text.
     */
    boolean isOwnGift;
    private String userId;
    private Bundle extras;
    /**
     * Starts at 0, goes up on pull-up and back to 0 on pull-down. It is moved back by one when a
     * pull-up finds nothing or fails, so a failed pull-up from 2 to 3 leaves it at 2.
     */
    int page = 0;
    List<MyOrderBean.DataBean> dataList = new ArrayList<>();
    private int status;
    private String imageUrl;
    private String title;
    private int point;
    LinearLayout noDataView;
    TextView noDataText;
    /**
     * Taken from the "user" extra and handed on unchanged to TicketDetailActivity on every item
     * click.
     */
    public UserInfoBean.DataBean user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        context = this;
        // TextUtils.isEmpty treats both a missing extra (null) and "" as viewing one's own gifts.
        isOwnGift = TextUtils.isEmpty(getIntent().getStringExtra("uid"));
        userId = isOwnGift ? SpUtils.getUserId(this) : getIntent().getStringExtra("uid");
        user = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
        initViews();
        // initViews must run first, because the request callback touches noDataView,
        // refreshLayout, loadingView and the adapter.
        loadOrders();
    }

    private void initViews() {
        initTitleBar(isOwnGift ? getString(R.string.my_gift) : getString(R.string.other_gift));
        noDataView = (LinearLayout) findViewById(R.id.no_data_view);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_mygift);
        errorView = findViewById(R.id.no_network_view);
        loadingView = findViewById(R.id.load_progress_bar);
        // Tapping the error view simply repeats the request with the current flags and page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // BOTH turns on both gestures; onRefresh tells them apart through isPullUp.
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // pulled up: load the next page; pulled down: reload from the start
                if (refreshLayout.isPullUp()) {
                    // The flag is set before the request so the callback appends the results and
                    // scrolls to them.
                    isLoading = true;
                    page++;
                    loadOrders();
                } else {
                    // The flag makes the callback clear dataList before adding, so the list is
                    // replaced rather than extended.
                    isRefreshing = true;
                    page = 0;
                    loadOrders();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // One adapter for the activity's lifetime; each response refreshes it through setData.
        adapter = new MyGiftAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取兑换订单
     */
    final void loadOrders() {
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("token", SpUtils.getToken(MyGiftActivity.this));
        params.put("skey", MD5Utils.generateHourlyToken());
        sendGetRequest("http://open.app.example/android/myorder", params, new MyJsonCallBack<MyOrderBean>() {
            @Override
            public void onSuccess(MyOrderBean bean) {
                if (bean == null) {
                    return;
                }
                // The status is compared as the string "1"; any other value is sent to onError
                // with null arguments, which is why its parameters are marked nullable.
                if ("1".equals(bean.getStatus())) {
                    List<MyOrderBean.DataBean> data = bean.getData();
                    // An empty page means different things. During a pull-up it undoes the page
                    // increment and shows a "no more" toast. Otherwise the empty-state view
                    // replaces the whole refresh layout.
                    if (data.isEmpty()) {
                        if (isLoading) {
                            isLoading = false;
                            page--;
                            Toast.makeText(MyGiftActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataText.setText(isOwnGift ? "您还没有兑换过礼品哦，抓紧去兑换吧~" : "他还没有兑换的礼品哦");
                            refreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Only a pull-down empties the accumulated list; the first load and
                        // pull-ups append to it.
                        if (isRefreshing) {
                            isRefreshing = false;
                            dataList.clear();
                        }
                        dataList.addAll(data);
                        adapter.setData(dataList);
                        if (isLoading) {
                            // Scrolling by the refresh layout's height moves roughly one screen
                            // down, toward the rows just appended.
                            int y = refreshLayout.getHeight();
                            recyclerView.smoothScrollBy(0, y);
                            isLoading = false;
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                } else {
                    onError(null, null, null);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // During a swipe only the indicator is stopped and the current list stays visible;
                // on the first load the error view replaces the spinner.
                if (isRefreshing || isLoading) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                if (isLoading) {
                    page--;
                }
                // Both flags are cleared here so the next tap or swipe starts from a known state.
                isLoading = false;
                isRefreshing = false;
                Toast.makeText(MyGiftActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Not static, so the click listener can reach the activity's dataList and user directly.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView numView;
        private Button statusButton;

        public ItemHolder(View parent) {
            super(parent);
            imageView = (ImageView) parent.findViewById(R.id.image_mygift);
            titleView = (TextView) parent.findViewById(R.id.tv_mygift_title);
            numView = (TextView) parent.findViewById(R.id.tv_mygift_num);
            statusButton = (Button) parent.findViewById(R.id.btn_exchange_status);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyGiftActivity.this, TicketDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The adapter position indexes dataList, which works because setData copied
                    // dataList into items in the same order.
                    bundle.putInt("id", dataList.get(getPosition()).getGid());
                    bundle.putSerializable("user", user);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    class MyGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MyOrderBean.DataBean> items = new ArrayList<>();
        private Context context;
        private ItemHolder holder;


        public MyGiftAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given list rather than keeping it, so the adapter only changes when setData
         * is called. A null or empty list leaves it with no rows.
         */
        public void setData(List<MyOrderBean.DataBean> data) {
            items.clear();
            if (data != null && data.size() > 0) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mygift_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns ItemHolder.
            this.holder = (ItemHolder) holder;
            // The image path is appended to a fixed host prefix to form the full URL. imageUrl,
            // title, point and status are activity fields, overwritten on every bind, so they hold
            // the most recently bound row.
            imageUrl = items.get(position).getGoods().getImage();
            Glide.with(context).load("http://www.app.example" + imageUrl).into(this.holder.imageView);
            title = items.get(position).getGoods().getTitle();
            point = items.get(position).getGoods().getPoint();
            status = items.get(position).getStatus();
            this.holder.titleView.setText(title);
            this.holder.numView.setText("" + point);
            // Status codes map to labels: 0 pending, 1 shipped by courier, 2 processed, 3
            // unfinished.
            if (status == 0) {
                this.holder.statusButton.setText("待处理");
            } else if (status == 1) {
                this.holder.statusButton.setText("已发送快递");
            } else if (status == 2) {
                this.holder.statusButton.setText("已处理");
            } else if (status == 3) {
                this.holder.statusButton.setText("未完成");
            }
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own copy, not dataList, so the count matches what
            // onBindViewHolder can index.
            return items.size();
        }
    }
}
