/*
 * Shows a tabbed feed: loadNavs fetches the tab list, setupTabs builds one pager page per entry,
 * and loadJokes fills each list page, while the last entry is always a grid of tags filled by
 * loadTags. Selecting a tab in onPageSelected repoints tabId, route and pageIndex, then either
 * fetches the page or rebinds its cached adapter. pageIndex and the isRefreshing and isLoading
 * flags are shared by every page and the grid, so paging state belongs to whichever page acted
 * last. The tab list and page 0 of each list are saved under "navList" and "new_joke_<position>"
 * and reused when the network is unavailable.
 */
package com.mibetro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.activity.DynamicDetailActivity;
import com.mibetro.adapter.JokeDetailsRecycleAdapter2;
import com.mibetro.adapter.MyGridViewAdapter;
import com.mibetro.adapter.TabViewPagerAdapter;
import com.mibetro.app.App;
import com.mibetro.base.BaseFragment;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.JokeItem;
import com.mibetro.model.JokeListBean;
import com.mibetro.model.NavBean;
import com.mibetro.model.TagsBean;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.mibetro.view.SwipeRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class NewPostsFragment extends BaseFragment {
    private static final String TAG = "NewPostsFragment";
    private View generalView;

    private LayoutInflater inflater;
    private List<View> pageViews;
    private TabViewPagerAdapter pagerAdapter;
    ViewPager viewPager;

    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private JokeDetailsRecycleAdapter2 jokeAdapter;
    /**
     * Adapters keyed by page position; setupPage creates one the first time a position is set up
     * and only notifies it afterwards, and a failed first load in loadJokes clears the whole map.
     */
    Map<Integer, RecyclerView.Adapter> adapterCache;
    /**
     * Position selected most recently, read by onResume to find the adapter to refresh.
     */
    int currentPage;
    ImageButton toTopButton;

    private View jokeCollectionView;
    GridView gridView;
    List<TagsBean.DataBean> tagItems;
    List<TagsBean.DataBean> fetchedTags;
    List<NavBean.NavData> navDataList;
    List<JokeItem> allJokes;
    List<JokeItem> fetchedJokes;
    /**
     * Positions passed to setupPage, appended on every call, so a position can appear more than
     * once; onPageSelected only asks contains() to decide whether a fetch is needed.
     */
    List<Integer> loadedPages;

    /**
     * Query values for the selected tab; loadJokes sends them as "tid" and "type".
     */
    int tabId;
    String route;
    private TabLayout tabLayout;
    SwipeRefreshLayout gridRefreshLayout;
    /**
     * Zero-based server page, reset to 0 on a tab change or pull-down and incremented on pull-up.
     */
    int pageIndex = 0;
    /**
     * Set at the end of every setupPage, so onPageSelected reads it before setupPage runs and it
     * still names the page being left.
     */
    int lastPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_essence, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageViews = new ArrayList<>();
        allJokes = new ArrayList<>();
        tagItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        adapterCache = new HashMap<>();
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        //无网络视图与加载进度
        errorView = rootView.findViewById(R.id.no_network_view);
        loadingView = rootView.findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载网络
                loadNavs();
            }
        });
        loadNavs();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //重置加载的页码
                currentPage = position;
                // navDataList is filled only by loadNavs or onNoNetwork, and pages exist only
                // after setupTabs, so this runs only once the tab list has arrived.
                tabId = navDataList.get(position).getId();
                route = navDataList.get(position).getRoute();
                pageIndex = 0;
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // The page being left gets loadPendingWebView before any work on the new page,
                    // the same step onHiddenChanged takes when the fragment is hidden.
                    if (adapterCache.get(lastPage) != null) {
                        ((JokeDetailsRecycleAdapter2) adapterCache.get(lastPage)).loadPendingWebView();
                    }
                    // setupTabs gives the last nav entry the collection layout, so the last
                    // position goes to the tag grid instead of a joke list.
                    if (position == navDataList.size() - 1) {
                        //最后一页
                        setupGridPage();
                    } else {
                        //判断加载了该页没有
                        if (!loadedPages.contains(position)) {
                            // isRefreshing makes loadJokes replace the adapter's list instead of
                            // appending to it.
                            isRefreshing = true;
                            setupPage(position);
                            loadJokes(position);
                        } else {
                            //直接刷新notify
                            viewPager.setCurrentItem(position);
                            // Already fetched: setupPage rebinds the shared views to this page and
                            // notifies its cached adapter without a network request.
                            setupPage(position);
                        }
                    }
                } else {
                    //加载离线数据
                    if (position == navDataList.size() - 1) {
                        //最后一页
                        setupGridPage();
                    } else {
                        setupPage(position);
                        // Offline data exists only for lists that loadJokes saved while pageIndex
                        // was 0 at this position.
                        List<JokeItem> tempList = loadList("new_joke_" + position);
                        if (tempList != null && tempList.size() > 0) {
                            ((JokeDetailsRecycleAdapter2) adapterCache.get(position)).setJokes(tempList);
                        } else {
                            Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    void loadNavs() {
        sendGetRequest("http://api.example/android/nav", null, new MyJsonCallBack<NavBean>() {
            @Override
            public void onSuccess(NavBean response) {
                // Only status "1" counts as success; any other status, or no response, shows the
                // error view just as a network failure does.
                if (response == null || !"1".equals(response.getStatus())) {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                navDataList = response.getNavData();
                // Saved so onNoNetwork can rebuild the tabs without a connection.
                saveList(navDataList, "navList");
                setupTabs(navDataList);
                setupPage(0);
                // loadJokes reads tabId and route, so they must be set before the call below.
                tabId = navDataList.get(0).getId();
                route = navDataList.get(0).getRoute();
                loadJokes(0);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one tab and one page view per entry; for four entries, positions 0 to 2 get list
     * views and position 3 the collection view.
     */
    private void setupTabs(List<NavBean.NavData> dataList) {
        //动态配置Tab的标题
        pageViews.clear();
        for (int i = 0; i < dataList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(dataList.get(i).getName()));
            if (i == dataList.size() - 1) {
                //最后的collection页
                jokeCollectionView = inflater.inflate(R.layout.layout_joke_collection, null);
                pageViews.add(jokeCollectionView);
            } else {
                generalView = inflater.inflate(R.layout.layout_general_view, null);
                pageViews.add(generalView);
            }
        }
        pagerAdapter = new TabViewPagerAdapter(pageViews, dataList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Ties tab selection to the pager, so choosing a tab fires onPageSelected.
        tabLayout.setupWithViewPager(viewPager);
        // Page 0 has to be bound here because onPageSelected does not fire for the initial page.
        setupPage(0);
    }

    /**
     * Points the shared fields refreshLayout, recyclerView, layoutManager and toTopButton at this
     * page's views, so later loadJokes callbacks scroll and stop the spinner of whichever page was
     * set up last.
     */
    private void setupPage(int position) {
        loadedPages.add(position);
        refreshLayout = pageViews.get(position).findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // Pull-up appends the next server page; pull-down reloads page 0 and, through
                // isRefreshing, discards the current list.
                if (refreshLayout.isPullUp()) {
                    isLoading = true;
                    pageIndex++;
                    loadJokes(position);
                } else {
                    //下拉刷新
                    isRefreshing = true;
                    pageIndex = 0;
                    loadJokes(position);
                }
            }
        });
        toTopButton = pageViews.get(position).findViewById(R.id.ib_to_top);
        recyclerView = pageViews.get(position).findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached to a page's RecyclerView only when it is created, which happens
        // once per position.
        if (adapterCache.get(position) == null) {
            jokeAdapter = new JokeDetailsRecycleAdapter2(getContext(), false);
            adapterCache.put(position, jokeAdapter);
            recyclerView.setAdapter(jokeAdapter);
            jokeAdapter.setScrollTopButton(toTopButton);
        } else {
            adapterCache.get(position).notifyDataSetChanged();
        }
        lastPage = position;
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTopButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * On a status "1" reply, copies the adapter's current jokes, clears the copy when refreshing,
     * appends the fetched jokes and hands the result back; with 20 shown, a pull-up returning 20
     * gives 40, while a pull-down returning 20 gives 20.
     */
    void loadJokes(final int position) {
        RequestParams params = new RequestParams();
        params.put("tid", tabId + "");
        params.put("type", route);
        params.put("sort", "nice");
        params.put("pageindex", pageIndex + "");
        sendGetRequest("http://api.example/android/jokelist", params, new MyJsonCallBack<JokeListBean>() {
            @Override
            public void onSuccess(JokeListBean response) {
                if (response != null) {
                    if ("1".equals(response.getStatus())) {
                        fetchedJokes = response.getJokeData();
                        if (fetchedJokes == null) {
                            // A null list is treated as empty, so the append and the "no more
                            // data" check below still work.
                            fetchedJokes = new ArrayList<>();
                        }
                        if (pageIndex == 0) {
                            // Only the first server page is saved, so offline viewing shows just
                            // that page.
                            saveList(fetchedJokes, "new_joke_" + position);
                        }
                        // Works on a copy, so clearing on refresh leaves the adapter's own list
                        // alone until setJokes.
                        allJokes = new ArrayList<>(((JokeDetailsRecycleAdapter2) adapterCache.get(position)).getJokes());
                        if (isRefreshing) {
                            isRefreshing = false;
                            allJokes.clear();
                        }
                        allJokes.addAll(fetchedJokes);
                        ((JokeDetailsRecycleAdapter2) adapterCache.get(position)).setJokes(allJokes);
                        // After a pull-up, scrolls down by one pager height to bring the appended
                        // items into view; an empty reply tells the user there is no more data.
                        if (isLoading) {
                            int scrollHeight = viewPager.getHeight();
                            recyclerView.smoothScrollBy(0, scrollHeight);
                            isLoading = false;
                            if (fetchedJokes.size() == 0) {
                                Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // The flags and spinners are reset whatever the status, so a reply with a status
                // other than "1" still ends the refresh.
                isRefreshing = false;
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // A failure during a pull only stops the spinner; a failure on a first load drops
                // every cached adapter so that the next setupPage creates fresh ones, and shows
                // the error view.
                if (isRefreshing || isLoading) {
                    //关闭刷新
                    refreshLayout.setRefreshing(false);
                } else {
                    //首次加载失败，清除所有的适配器
                    adapterCache.clear();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs each time the last tab is selected; it re-binds the pull listener and fetches tags
     * using the current pageIndex, which onPageSelected has just set to 0.
     */
    void setupGridPage() {
        //加载grid数据
        gridView = jokeCollectionView.findViewById(R.id.gridView);
        gridRefreshLayout = jokeCollectionView.findViewById(R.id.swipRefreshLayout);
        gridRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        gridRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // Same pull rules as the list pages: pull-up requests the next page of tags, and
                // pull-down reloads page 0 and clears tagItems.
                if (gridRefreshLayout.isPullUp()) {
                    isLoading = true;
                    pageIndex++;
                    loadTags();
                } else {
                    //下拉刷新
                    isRefreshing = true;
                    pageIndex = 0;
                    loadTags();
                }
            }
        });
        loadTags();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                // The grid's adapter is built from tagItems, so the clicked position indexes that
                // list.
                bundle.putInt("tagID", tagItems.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onNoNetwork() {
        // Rebuilds the tabs from the saved list and fills page 0 from its saved jokes; jokeAdapter
        // is the adapter that setupTabs created for position 0.
        navDataList = loadList("navList");
        if (navDataList != null && navDataList.size() > 0) {
            setupTabs(navDataList);
            List<JokeItem> tempList = loadList("new_joke_0");
            if (tempList != null && tempList.size() > 0) {
                jokeAdapter.setJokes(tempList);
            }
        } else {
            //无数据显示无网络界面
            errorView.setVisibility(View.VISIBLE);
        }
    }

    void loadTags() {
        // Without a connection the pull spinner is stopped and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
            gridRefreshLayout.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams();
        // The request carries an hourly token from MD5Utils and the stored user token, and asks
        // for 40 tags per page, the same 40 used when positioning the grid below.
        params.put("skey", MD5Utils.generateHourlyToken());
        params.put("token", SpUtils.getToken(getContext()));
        params.put("pagelength", "40");
        params.put("pageindex", pageIndex + "");

        OkHttpUtils
                .get("http://api.example/android/tags")
                .params(params)
                .execute(new MyJsonCallBack<TagsBean>() {
            @Override
            public void onSuccess(TagsBean response) {
                // A null response is handled like a null list, so nothing is appended and no "no
                // more data" message is shown.
                fetchedTags = response != null ? response.getData() : null;
                if (fetchedTags != null && fetchedTags.size() == 0) {
                    Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }

                if (isRefreshing) {
                    isRefreshing = false;
                    tagItems.clear();
                }
                if (fetchedTags != null) {
                    tagItems.addAll(fetchedTags);
                }

                // A new adapter is built over the accumulated tagItems on every reply.
                MyGridViewAdapter adapter = new MyGridViewAdapter(getContext(), tagItems);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                Handler handler = new Handler();
                @SuppressLint("HandlerLeak") Runnable selectLastPage = new Runnable() {
                    public void run() {
                        // 定位到最后一页数据的开头
                        gridView.setSelection(Math.max(0, tagItems.size() - 40));
                    }
                };
                // Delayed by 200 ms, which gives the grid time to lay out the new adapter's items
                // before the selection is set.
                handler.postDelayed(selectLastPage, 200);

                // As on the list pages, a pull-up scrolls the grid down by its own height.
                if (isLoading) {
                    int scrollHeight = gridView.getHeight();
                    gridView.smoothScrollBy(0, scrollHeight);
                    isLoading = false;
                }
                gridRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // A first-load failure shows the error view, but unlike loadJokes it leaves
                // adapterCache untouched.
                if (isRefreshing || isLoading) {
                    //关闭刷新
                    gridRefreshLayout.setRefreshing(false);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share API.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the visible page only when App.dataChanged is set and App.needsRefresh is not,
        // then clears dataChanged so the refresh happens once.
        if (adapterCache.get(currentPage) != null && App.dataChanged && !App.needsRefresh) {
            adapterCache.get(currentPage).notifyDataSetChanged();
            App.dataChanged = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // On hide, the last page set up gets the same loadPendingWebView call it would get
            // when leaving the page.
            if (!adapterCache.isEmpty() && adapterCache.get(lastPage) != null) {
                ((JokeDetailsRecycleAdapter2) adapterCache.get(lastPage)).loadPendingWebView();
            }
        }
    }

    /**
     * Returns the adapter created most recently in setupPage, which is not always the adapter of
     * the page on screen.
     */
    public JokeDetailsRecycleAdapter2 getJokeAdapter() {
        return jokeAdapter;
    }

}
