/*
 * Shows a server-fetched, paged list of virtual goods with pull-down refresh and pull-up loading
 * of more pages. Views and listeners are wired in initViews, which then loads page 0. loadData
 * sends a GET request with the type id, page index and page size. Its callback uses the inherited
 * isRefreshing and isLoading flags to decide whether rows replace or extend the adapter's list,
 * and how errors are shown. Tapping a row opens the detail screen. The exchange button opens the
 * exchange screen only when a user id is stored.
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
import com.mibetro.model.GoodsVirtualBean;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/***
 * 虚拟商品
 */
public class TicketVirtualFragment extends BaseFragment {

    private LayoutInflater layoutInflater;
    private LinearLayout noDataView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds only the page returned by the latest successful request; the full list on screen is
     * the adapter's data.
     */
    List<GoodsVirtualBean.DataBean> dataList;
    VirtualDataListAdapter adapter;
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment anywhere else throws
     * ClassCastException; its user field is passed to both screens opened from a row.
     */
    TicketMallActivity ticketMallActivity;
    /**
     * A single Bundle instance, filled and attached to the intent on every row or exchange-button
     * click.
     */
    Bundle bundle = new Bundle();
    /**
     * Sent as the tid request value.
     */
    private int typeId = 2;
    int ticketId;
    /**
     * Zero-based page counter: a top pull resets it to 0, a bottom pull adds one, and an empty or
     * failed bottom pull takes that one back.
     */
    int pageIndex = 0;
    /**
     * Sent as pagelength, so each page asks for up to 10 rows.
     */
    private int pageLength = 10;

    public TicketVirtualFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ticketMallActivity = (TicketMallActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_virtual, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has assigned rootView, so every findViewById in initViews has an
        // inflated layout to search.
        initViews();

    }

    private void initViews() {

        layoutInflater = LayoutInflater.from(getContext());
        noDataView = (LinearLayout) rootView.findViewById(R.id.no_data_view);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.virtual_recyclerview);
        errorView = rootView.findViewById(R.id.no_network_view);
        loadingView = rootView.findViewById(R.id.load_progress_bar);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries the first page without setting either flag, so the reply is handled as a
                // first load.
                loadData(0);

            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Enables pulls from both edges; the listener below tells them apart by the direction it
        // receives.
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {

                // A top pull marks a refresh so the success path discards old rows, e.g. pageIndex
                // 3 goes back to 0.
                if (direction == SwipeRefreshLayoutDirection.TOP) {

                    isRefreshing = true;
                    pageIndex = 0;
                    loadData(pageIndex);

                } else {

                    // A bottom pull marks a load-more and asks for the next page, e.g. from 0 the
                    // request carries pageindex 1.
                    isLoading = true;
                    pageIndex++;
                    loadData(pageIndex);

                }
            }
        });

        recyclerView.setHasFixedSize(true);//使RecyclerView保持固定的大小

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VirtualDataListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        pageIndex = 0;
        loadData(0);

    }

    /**
     * The parameter hides the field of the same name, so the callbacks write
     * TicketVirtualFragment.this.pageIndex to adjust the counter.
     */
    private void loadData(int pageIndex) {

        RequestParams params = new RequestParams();
        params.put("tid", "" + typeId);
        params.put("pageindex", "" + pageIndex);
        params.put("pagelength", "" + pageLength);
        sendGetRequest("http://open.ticketmall.example/android/goodslist", params, new MyJsonCallBack<GoodsVirtualBean>() {
            @Override
            public void onSuccess(GoodsVirtualBean body) {

                if (body != null) {

                    // Only status "1" counts as success; a null body or any other status falls
                    // through to onError with null arguments and is shown as a network failure.
                    if ("1".equals(body.getStatus())) {

                        dataList = body.getData();

                        // An empty page while loading more only shows a toast and keeps the
                        // current rows; the next bottom pull asks for the same page again. An
                        // empty result on a first load or refresh swaps the refresh layout for
                        // the no-data view.
                        if (dataList == null || dataList.size() == 0) {

                            if (isLoading) {

                                isLoading = false;
                                // Example: a bottom pull moved the counter from 1 to 2 and page 2
                                // came back empty, so it returns to 1.
                                TicketVirtualFragment.this.pageIndex--;
                                Toast.makeText(getContext(), "没有更多商品了", Toast.LENGTH_SHORT).show();

                            }else {

                                noDataView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);

                            }

                        } else {

                            // Copies the adapter's list because setData clears that list before
                            // adding; passing adapter.data itself would empty the source before it
                            // is read.
                            List<GoodsVirtualBean.DataBean> newDatas = new ArrayList<GoodsVirtualBean.DataBean>(adapter.data);

                            if (isRefreshing) {

                                isRefreshing = false;
                                // On a refresh the old rows are dropped, so page 0 replaces the
                                // list instead of being appended to it.
                                newDatas.clear();

                            }

                            newDatas.addAll(dataList);

                            adapter.setData(newDatas);

                            if (isLoading) {

                                isLoading = false;

                            }
                        }

                        // This runs for both empty and non-empty pages, hiding the first-load
                        // spinner and the error view and stopping the pull indicator.
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        return;
                    }
                }
                // Reached for a null body or a non-"1" status; a successful status returns above.
                onError(null, null, null);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {

                // During a pull gesture, only the indicator is stopped and the current list stays
                // visible; a failed bottom pull is asked for again on the next one. On the first
                // load, the error view replaces the spinner.
                if (isRefreshing || isLoading) {

                    if (isLoading) {
                        // Undoes the increment made before the request, so a failed pull from page
                        // 1 to 2 leaves the counter at 1.
                        TicketVirtualFragment.this.pageIndex--;
                    }
                    isRefreshing = false;
                    isLoading = false;
                    refreshLayout.setRefreshing(false);

                } else {

                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);

                }

                // The toast appears on both the pull and first-load error paths.
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Keeps its own row list, which setData replaces wholesale; loadData reads it to build the
     * merged list.
     */
    class VirtualDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GoodsVirtualBean.DataBean> data = new ArrayList<>();
        private Context context;
        private ItemHolder holder;

        public VirtualDataListAdapter(Context context) {

            this.context = context;

        }

        public void setData(List<GoodsVirtualBean.DataBean> datas) {

            // Clears first, so a null or empty argument leaves the adapter with no rows.
            data.clear();

            if (datas != null && datas.size() > 0) {

                data.addAll(datas);

            }
            // A full data-set change makes every visible row rebind.
            notifyDataSetChanged();//刷新数据

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_good_item, parent, false);

            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            this.holder = (ItemHolder) holder;

            String pic = data.get(position).getImage();
            // The bean's image path is appended to a fixed host; the default mipmap is shown until
            // Glide finishes loading.
            Glide.with(context).load("http://www.ticketmall.example" + pic).placeholder(R.mipmap.ic_default).into(this.holder.ticketImage);
            this.holder.ticketName.setText(data.get(position).getTitle());
            // The int is turned into a String first because setText with an int is treated as a
            // string resource id.
            this.holder.ticketMoney.setText("" + data.get(position).getPoint());

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * An inner class, so clicks can reach the fragment's adapter, bundle, host activity and
     * startActivity.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ticketImage;
        private TextView ticketName, ticketMoney;
        private Button exchangeButton;


        public ItemHolder(View itemView) {

            super(itemView);

            ticketImage = (ImageView) itemView.findViewById(R.id.iv_ticket);
            ticketName = (TextView) itemView.findViewById(R.id.ticket_name);
            ticketMoney = (TextView) itemView.findViewById(R.id.ticket_money);

            exchangeButton = (Button) itemView.findViewById(R.id.bt_exchange);
            // The exchange button goes to this holder's onClick, separate from the listener on the
            // whole row below.
            exchangeButton.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), TicketDetailActivity.class);

                    // getPosition is read at click time, so the id comes from the item currently
                    // bound to this row; it is also stored in the ticketId field.
                    ticketId = adapter.data.get(getPosition()).getId();
                    bundle.putInt("id", ticketId);
                    bundle.putSerializable("user", ticketMallActivity.user);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_exchange:

                    // A non-empty user id from SpUtils counts as logged in; otherwise only a toast
                    // is shown and no screen opens.
                    if (!TextUtils.isEmpty(SpUtils.getUserId(TicketVirtualFragment.this.getContext()))) {

                        Intent intent = new Intent(getActivity(), TicketExchageActivity.class);
                        bundle.putSerializable("user", ticketMallActivity.user);
                        // The row's id, title, point value, image path and type id are put under
                        // these keys, next to the user.
                        bundle.putInt("id", adapter.data.get(getPosition()).getId());
                        bundle.putString("ticket_title", adapter.data.get(getPosition()).getTitle());
                        bundle.putInt("ticket_money", adapter.data.get(getPosition()).getPoint());
                        bundle.putString("ticket_image", adapter.data.get(getPosition()).getImage());
                        bundle.putInt("type_id", adapter.data.get(getPosition()).getType_id());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {

                        Toast.makeText(TicketVirtualFragment.this.getContext(), "您还未登录", Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
            }
        }
    }
}
