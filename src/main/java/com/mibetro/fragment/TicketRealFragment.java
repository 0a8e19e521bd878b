/*
 * Shows the goods of one mall type as a paged list that supports both pull-down refresh and
 * pull-up loading. Views are bound and page 0 is requested in initViews. Requests go through
 * loadGoods, and its callback merges each page into the adapter and into goodsList. The swipe
 * listener first sets the inherited isRefreshing or isLoading flag, and the callback uses it to
 * decide whether rows are replaced or appended and how a failure is shown. Row holders look up
 * goodsList by position to start the detail screen or, when a user id is stored, the exchange
 * screen.
 */
package com.mibetro.fragment;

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
import com.mibetro.activity.TicketDetailActivity;
import com.mibetro.activity.TicketExchageActivity;
import com.mibetro.activity.TicketMallActivity;
import com.mibetro.base.BaseFragment;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.GoodsAllBean;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Its adapter and holder are inner classes that share this fragment's goodsList, extras and
 * mallActivity.
 */
public class TicketRealFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LayoutInflater layoutInflater;
    /**
     * Assigned in onCreate; its user is placed in the extras for both the detail and exchange
     * screens.
     */
    TicketMallActivity mallActivity;
    LinearLayout noDataView;

    RealDataListAdapter adapter;
    /**
     * Last id opened in the detail screen, replaced on every row tap.
     */
    int ticketId;
    /**
     * A single Bundle reused for all row clicks, with keys written again before each screen is
     * started.
     */
    Bundle extras = new Bundle();
    /**
     * After every successful page this holds the same rows as the adapter, so holder positions map
     * to the same goods in both lists.
     */
    List<GoodsAllBean.DataBean> goodsList = new ArrayList<>();
    /**
     * Passed as "tid" on every request; this fragment always asks for type 1.
     */
    private int typeId = 1;
    /**
     * Index of the page last asked for. It goes up by one on pull-up and back down by one when
     * that page fails or comes back empty.
     */
    int pageIndex = 0;
    private int pageLength = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the host activity is a TicketMallActivity.
        mallActivity = (TicketMallActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_real, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come from rootView, which onCreateView has inflated, and the code also needs a
        // context and the host activity, so setup waits until here.
        initViews();
    }

    private void initViews() {
        layoutInflater = LayoutInflater.from(getContext());
        noDataView = (LinearLayout) rootView.findViewById(R.id.no_data_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.real_recyclerview);
        errorView = rootView.findViewById(R.id.no_network_view);
        loadingView = rootView.findViewById(R.id.load_progress_bar);
        //点击重新加载
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for page 0 again without setting a flag, so the reply is handled like the
                // first load.
                loadGoods(0);
            }
        });
        //下拉刷新，上拉加载设置
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        //设置既可上拉又可下拉
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        //下拉刷新，上拉加载
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
                // Direction is taken from the listener argument: TOP means pull-down, and any
                // other value is a pull-up. For example, after pages 0 and 1, a pull-up requests
                // pageindex=2.
                if (swipeRefreshLayoutDirection == SwipeRefreshLayoutDirection.TOP) {    //下拉刷新
                    isRefreshing = true;
                    pageIndex = 0;
                    loadGoods(pageIndex);
                } else { //上拉加载
                    isLoading = true;
                    pageIndex++;
                    loadGoods(pageIndex);
                }
            }
        });
        //设置其固定大小
        recyclerView.setHasFixedSize(true);
        //布局管理器
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RealDataListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        pageIndex = 0;
        // Both flags are false for this first request, so success appends to the empty adapter and
        // failure shows the error view.
        loadGoods(0);
    }

    /**
     * 加载商品列表
     */
    private void loadGoods(int pageIndex) {
        RequestParams params = new RequestParams();
        // Values go out as strings; with pageLength 10, page 3 covers rows 30 to 39 if the server
        // pages by index times length.
        params.put("tid", "" + typeId);
        params.put("pageindex", "" + pageIndex);
        params.put("pagelength", "" + pageLength);
        sendGetRequest("http://open.ticketmall.example/android/goodslist", params, new MyJsonCallBack<GoodsAllBean>() {
            @Override
            public void onSuccess(final GoodsAllBean goodsAllBean) {
                // A null body or any status other than "1" is handled as a failed request.
                if (goodsAllBean != null && "1".equals(goodsAllBean.getStatus())) {
                    List<GoodsAllBean.DataBean> data = goodsAllBean.getData();
                    //判断是否还有数据
                    if (data == null || data.size() == 0) {
                        // An empty page during a pull-up only shows a toast and keeps the current
                        // rows; the next pull-up asks for the same page again.
                        if (isLoading) {
                            isLoading = false;
                            TicketRealFragment.this.pageIndex--;
                            Toast.makeText(getContext(), "没有更多商品了", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached on an empty first load or an empty pull-down refresh; the
                            // no-data view takes the place of the list.
                            noDataView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Copies the rows already shown so the adapter's own list is changed only
                        // through replaceItems.
                        List<GoodsAllBean.DataBean> goodsTemp = new ArrayList<>(adapter.items);
                        //数据获取
                        if (isRefreshing) { //刷新时清空原来数据
                            isRefreshing = false;
                            goodsTemp.clear();
                        }
                        goodsTemp.addAll(data);
                        // Both goodsList and the adapter now hold these rows; for example, a
                        // refresh returning 10 rows leaves 10 in each, and a following pull-up of
                        // 4 rows makes 14.
                        goodsList = goodsTemp;
                        // The new page is added after the rows already shown.
                        adapter.replaceItems(goodsTemp);
                        if (isLoading) {
                            isLoading = false;
                        }
                    }
                    // Every accepted reply, empty or not, hides the first-load spinner and the
                    // error view and stops the swipe spinner.
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                } else {
                    onError(null, null, null);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // During a refresh or a pull-up, only the spinner is stopped and the current rows
                // stay; a failed pull-up is asked for again on the next one. On the first load, the
                // error view is shown and tapping it retries page 0.
                if (isRefreshing || isLoading) {
                    if (isLoading) {
                        TicketRealFragment.this.pageIndex--;
                    }
                    isRefreshing = false;
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Backs the list with its own items list; rows are ItemHolder views that read the fragment's
     * goodsList when clicked.
     */
    class RealDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemHolder currentHolder;
        private Context context;
        private List<GoodsAllBean.DataBean> items = new ArrayList<>();

        public RealDataListAdapter(Context context) {
            this.context = context;
        }


        /**
         * Empties its list, copies in the given rows if there are any, and redraws every row.
         */
        public void replaceItems(List<GoodsAllBean.DataBean> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_good_item, parent, false);

            return new ItemHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            currentHolder = (ItemHolder) holder;
            String image = items.get(position).getImage();
            // The image value is joined to a fixed host as a path; the placeholder stays until the
            // load completes.
            Glide.with(context).load("http://www.ticketmall.example" + image).placeholder(R.mipmap.ic_default).into(currentHolder.ticketImage);

            currentHolder.ticketName.setText(items.get(position).getTitle());
            // Points are converted to a decimal string for display.
            currentHolder.ticketMoney.setText(items.get(position).getPoint() + "");

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


    }

    /**
     * As a non-static inner class, each row can use the fragment's fields, getActivity and
     * startActivity directly.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ticketImage;
        private TextView ticketName, ticketMoney;
        private Button exchangeButton;

        public ItemHolder(final View itemView) {
            super(itemView);

            ticketImage = (ImageView) itemView.findViewById(R.id.iv_ticket);
            ticketName = (TextView) itemView.findViewById(R.id.ticket_name);
            ticketMoney = (TextView) itemView.findViewById(R.id.ticket_money);
            exchangeButton = (Button) itemView.findViewById(R.id.bt_exchange);
            exchangeButton.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
                    // Looks up the good by holder position in goodsList, which matches the
                    // adapter's rows.
                    ticketId = goodsList.get(getPosition()).getId();
                    extras.putInt("id", ticketId);
                    extras.putSerializable("user", mallActivity.user);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_exchange:
                    // Opening the exchange screen needs a non-empty stored user id; otherwise only
                    // a "not logged in" toast is shown.
                    if (!TextUtils.isEmpty(SpUtils.getUserId(getContext()))) {
                        Intent intent = new Intent(getActivity(), TicketExchageActivity.class);
                        extras.putSerializable("user", mallActivity.user);
                        // Sends the good's id, title, points, image path and type id to the
                        // exchange screen under these keys.
                        extras.putInt("id", goodsList.get(getPosition()).getId());
                        extras.putString("ticket_title", goodsList.get(getPosition()).getTitle());
                        extras.putInt("ticket_money", goodsList.get(getPosition()).getPoint());
                        extras.putString("ticket_image", goodsList.get(getPosition()).getImage());
                        extras.putInt("type_id", goodsList.get(getPosition()).getType_id());
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "您还未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }
}
