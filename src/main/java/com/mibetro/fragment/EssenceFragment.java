/*
 * Shows jokes in a tabbed pager whose tabs come from a navigation request. Every tab but the last
 * holds a pull-to-refresh joke list, and the last holds a grid of image tags that opens a detail
 * screen. loadNavigation fetches the tabs, setupNavTabs builds one page view per tab, and initPage
 * wires a page's refresh layout and list to an adapter kept per position in pageAdapters, which
 * loadJokes then fills. Page selection decides which of initPage, loadJokes or initCollection
 * runs. The selected tab's id, route and pageIndex live in shared fields that every request reads,
 * so they must be set before a load starts. The navigation list and each tab's first page of jokes
 * are cached so the fragment can show them without a network.
 */
package com.mibetro.fragment;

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

public class EssenceFragment extends BaseFragment {
    private static final String TAG = "EssenceFragment";
    /**
     * Zero-based page number sent as pageindex by both joke and tag requests. One counter is
     * shared by all tabs: it is reset to 0 when a tab is selected or pulled down, and raised by
     * one on pull-up.
     */
    int pageIndex = 0;
    /**
     * Id and route of the selected navigation entry. loadJokes reads these fields rather than its
     * position argument, so they are assigned before each call.
     */
    int tagId;
    String tagType;
    /**
     * Joke list adapter per page position, created once in initPage and reused when the page is
     * shown again; the collection page never gets one.
     */
    Map<Integer, RecyclerView.Adapter> pageAdapters;

    /**
     * Position most recently selected; onResume refreshes only this page's adapter.
     */
    int currentPage;
    /**
     * Position last passed to initPage. onPageSelected reads it before initPage overwrites it, so
     * there it names the page being left.
     */
    int lastPage;
    ImageButton toTopButton;
    private TabLayout tabLayout;
    ViewPager viewPager;
    private LayoutInflater inflater;
    private View generalView;
    private View collectionView;
    private List<View> pageViews;
    private TabViewPagerAdapter pagerAdapter;
    GridView gridView;
    List<NavBean.NavData> navList;
    /**
     * Reassigned by every initPage call, so this and refreshLayout point at the most recently
     * initialized page, which is the one loadJokes scrolls and stops refreshing.
     */
    RecyclerView recyclerView;
    private JokeDetailsRecycleAdapter2 recycleAdapter;
    List<JokeItem> jokes;
    /**
     * Working copy built in loadJokes from the adapter's current jokes plus a newly fetched page.
     */
    List<JokeItem> jokeList;
    private LinearLayoutManager layoutManager;
    /**
     * All tag entries loaded so far for the collection grid; cleared on pull-down refresh and
     * appended to on pull-up.
     */
    List<TagsBean.DataBean> tags;
    List<TagsBean.DataBean> newTags;
    SwipeRefreshLayout collectionRefresh;
    /**
     * Positions already set up by initPage; a position not in it has its jokes fetched when
     * selected. initPage appends on every call, so a position can appear more than once, which the
     * contains check does not care about.
     */
    List<Integer> loadedPages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the view in the inherited rootView field, which initViews later searches for its
        // child views.
        rootView = inflater.inflate(R.layout.fragment_essence, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The collections are created before initViews because initViews starts the navigation
        // request whose callback fills them.
        pageViews = new ArrayList<>();
        jokeList = new ArrayList<>();
        tags = new ArrayList<>();
        loadedPages = new ArrayList<>();
        pageAdapters = new HashMap<>();
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        errorView = rootView.findViewById(R.id.no_network_view);
        loadingView = rootView.findViewById(R.id.load_progress_bar);
        loadingView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Tapping the error view retries the whole flow, starting again from the navigation
        // request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNavigation();
            }
        });

        loadNavigation();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The tab's id and route become the query for loadJokes, and paging restarts at
                // page 0.
                tagId = navList.get(position).getId();
                tagType = navList.get(position).getRoute();
                pageIndex = 0;

                // 检测网络状况
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // lastPage still holds the page being left, because initPage below has not yet
                    // run.
                    if (pageAdapters.get(lastPage) != null) {
                        ((JokeDetailsRecycleAdapter2) pageAdapters.get(lastPage)).loadPendingWebView();
                    }
                    // The last tab is always the tag collection, built by setupNavTabs with a
                    // different layout.
                    if (position == navList.size() - 1) {
                        initCollection();
                    } else {
                        // First visit: create the page's adapter, then fetch with isRefreshing set
                        // so the fetched page replaces the adapter's list instead of extending it.
                        if (!loadedPages.contains(position)) {
                            isRefreshing = true;
                            initPage(position);
                            loadJokes(position);
                        } else {
                            viewPager.setCurrentItem(position);
                            // Already fetched: initPage reuses the stored adapter and only
                            // notifies it, so no request is sent.
                            initPage(position);
                        }
                    }
                } else {
                    if (position == navList.size() - 1) {
                        initCollection();
                    } else {
                        // Offline: initPage creates or reuses the adapter, which is then filled
                        // from the first page loadJokes cached under the same key; with nothing
                        // cached, a toast is shown instead.
                        initPage(position);
                        List<JokeItem> jokes = loadList("nice_joke_" + position);
                        if (jokes != null && jokes.size() > 0) {
                            ((JokeDetailsRecycleAdapter2) pageAdapters.get(position)).setJokes(jokes);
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

    /**
     * 加载导航
     */
    final void loadNavigation() {
        sendGetRequest("http://api.jokes.example/android/nav", null, new MyJsonCallBack<NavBean>() {
            @Override
            public void onSuccess(NavBean navBean) {
                // A status of "1" marks success; any other status shows the error view, just like
                // a failed request.
                if (navBean != null && "1".equals(navBean.getStatus())) {
                    navList = navBean.getNavData();
                    // Cached under "navList" so that onNoNetwork can rebuild the tabs offline.
                    saveList(navList, "navList");
                    setupNavTabs(navList);

                    // The first tab's query is set here and its jokes fetched, since setupNavTabs
                    // has already initialized page 0.
                    tagId = navList.get(0).getId();
                    tagType = navList.get(0).getRoute();
                    loadJokes(0);
                } else {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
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
     * @method 加载导航、设置导航栏
     */
    private void setupNavTabs(List<NavBean.NavData> navBeenList) {
        // Tabs and pages are built in step, so tab i matches pageViews entry i and navBeenList
        // entry i, and only the last entry gets the collection layout. Example: five entries give
        // four list pages and one collection page.
        pageViews.clear();
        for (int i = 0; i < navBeenList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(navBeenList.get(i).getName()));
            if (i == navBeenList.size() - 1) {         //最后一个
                collectionView = inflater.inflate(R.layout.layout_joke_collection, null);
                pageViews.add(collectionView);
            } else {      //普通tab
                generalView = inflater.inflate(R.layout.layout_general_view, null);
                pageViews.add(generalView);
            }
        }

        pagerAdapter = new TabViewPagerAdapter(pageViews, navBeenList);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        // Page 0 is set up here; every later page is set up only when it is selected.
        initPage(0);
    }


    private void initPage(final int position) {
        loadedPages.add(position);
        refreshLayout = (SwipeRefreshLayout) pageViews.get(position).findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        // Pull-up asks for the next page and appends it; pull-down restarts at page 0 and replaces
        // the list. The flags tell loadJokes which of the two it is answering.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                if (refreshLayout.isPullUp()) {
                    isLoading = true;
                    pageIndex++;
                    loadJokes(position);
                } else {
                    isRefreshing = true;
                    pageIndex = 0;
                    loadJokes(position);
                }
            }
        });


        toTopButton = (ImageButton) pageViews.get(position).findViewById(R.id.ib_to_top);
        recyclerView = (RecyclerView) pageViews.get(position).findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created once per position and kept in pageAdapters. On later visits the
        // RecyclerView already holds it, so it is only notified.
        if (pageAdapters.get(position) == null) {
            recycleAdapter = new JokeDetailsRecycleAdapter2(getContext(), false);
            pageAdapters.put(position, recycleAdapter);
            recyclerView.setAdapter(recycleAdapter);
            recycleAdapter.setScrollTopButton(toTopButton);
            recycleAdapter.setRecyclerView(recyclerView);
        } else {
            pageAdapters.get(position).notifyDataSetChanged();
        }

        lastPage = position;

        // Hides the button and jumps the list back to its first item.
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTopButton.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
            }
        });

    }

    /**
     * @method 加载笑话
     */
    final void loadJokes(final int position) {
        RequestParams params = new RequestParams();
        // The query uses the shared tagId, tagType and pageIndex fields; position only selects the
        // adapter and the cache key.
        params.put("tid", "" + tagId);
        params.put("type", tagType);
        params.put("sort", "new");
        params.put("pageindex", "" + pageIndex);

        sendGetRequest("http://api.jokes.example/android/jokelist", params, new MyJsonCallBack<JokeListBean>() {
            @Override
            public void onSuccess(JokeListBean jokeListBean) {
                if (jokeListBean != null && "1".equals(jokeListBean.getStatus())) {
                    jokes = jokeListBean.getJokeData();
                    // An empty page ends loading quietly, with a toast only when the user pulled
                    // up for more.
                    if (jokes == null || jokes.size() == 0) {    //如果没有加载到数据
                        if (isLoading)
                            Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the first page is cached, which gives the offline path one page per
                        // tab.
                        if (pageIndex == 0) {
                            saveList(jokes, "nice_joke_" + position);
                        }

                        // Copies the adapter's current list, and a refresh empties the copy before
                        // the new page is added. Example: with 20 jokes shown and 20 fetched,
                        // pull-up gives 40 but pull-down gives 20.
                        jokeList = new ArrayList<>(((JokeDetailsRecycleAdapter2) pageAdapters.get(position)).getJokes());
                        if (isRefreshing) {
                            isRefreshing = false;
                            jokeList.clear();
                        }
                        jokeList.addAll(jokes);
                        ((JokeDetailsRecycleAdapter2) pageAdapters.get(position)).setJokes(jokeList);
                        if (isLoading) {
                            // After a pull-up, the list scrolls down by one pager height so the
                            // appended jokes come into view.
                            int scrollHeight = viewPager.getHeight();
                            recyclerView.smoothScrollBy(0, scrollHeight);
                            isLoading = false;
                        }

                    }
                }
                // Flags, loading view and spinner are reset after every success callback,
                // including a non-success status or an empty page.
                isRefreshing = false;
                isLoading = false;
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // A failed user-triggered refresh or page load keeps what is on screen. A failed
                // initial load drops every stored adapter and shows the error view.
                if (isRefreshing == true || isLoading == true) {
                    refreshLayout.setRefreshing(false);
                } else {
                    pageAdapters.clear();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @method 设置嗑图集合
     */
    final void initCollection() {
        // Runs each time the collection tab is selected: it re-binds the grid listeners and loads
        // tags at the current pageIndex, which onPageSelected has just reset to 0.
        gridView = (GridView) collectionView.findViewById(R.id.gridView);
        collectionRefresh = (SwipeRefreshLayout) collectionView.findViewById(R.id.swipRefreshLayout);
        collectionRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Uses the same pull rules as the joke pages, but the result goes to the tags list.
        collectionRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                if (collectionRefresh.isPullUp()) {
                    isLoading = true;
                    pageIndex++;
                    loadTags();
                } else {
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
                // Grid positions match the tags list because the grid's adapter is built from that
                // list.
                bundle.putInt("tagID", tags.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * @method 加载嗑图标签
     */
    final void loadTags() {
        // Offline, the method only stops the spinner; no cached tags are shown.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
            collectionRefresh.setRefreshing(false);
            return;
        }

        final RequestParams params = new RequestParams();
        // Each request carries a token from MD5Utils and the stored user token. pagelength fixes
        // pages at 40 tags, which the selection step below relies on.
        params.put("skey", MD5Utils.generateHourlyToken());
        params.put("token", SpUtils.getToken(getContext()));
        params.put("pagelength", "40");
        params.put("pageindex", "" + pageIndex);

        OkHttpUtils.get("http://api.jokes.example/android/tags")
                .params(params)
                .execute(new MyJsonCallBack<TagsBean>() {
                    @Override
                    public void onSuccess(TagsBean tagsBean) {
                        // A null body is treated like an empty page, but the grid is still rebuilt
                        // from tags.
                        newTags = tagsBean != null ? tagsBean.getData() : null;
                        if (isRefreshing) {
                            isRefreshing = false;
                            tags.clear();
                        }
                        if (newTags != null) {
                            tags.addAll(newTags);
                        }

                        // A new adapter is set after every successful response, so the grid is
                        // rebuilt from the whole tags list each time.
                        MyGridViewAdapter adapter = new MyGridViewAdapter(getContext(), tags);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // After a short delay, the grid selects the first item of the newest page.
                        // Example: 80 tags select index 40; 25 tags select 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.setSelection(Math.max(0, tags.size() - 40));
                            }
                        }, 200);


                        // The empty-page toast appears only for a non-null empty list; in either
                        // case the grid then scrolls down by one view height.
                        if (isLoading) {
                            if (newTags != null && newTags.size() == 0) {
                                Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                            int scrollHeight = gridView.getHeight();
                            gridView.smoothScrollBy(0, scrollHeight);
                            isLoading = false;
                        }

                        collectionRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                        // As in loadJokes, only a failed first load replaces the view with the
                        // error view.
                        if (isRefreshing == true || isLoading == true) {
                            collectionRefresh.setRefreshing(false);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onNoNetwork() {
        // Offline fallback: rebuilds the tabs from the cached navigation list and fills tab 0 from
        // its cached first page. recycleAdapter is page 0's adapter here because setupNavTabs has
        // just run initPage(0).
        navList = loadList("navList");
        if (navList != null && navList.size() > 0) {
            setupNavTabs(navList);

            List<JokeItem> jokes = loadList("nice_joke_0");
            if (jokes != null && jokes.size() > 0) {
                recycleAdapter.setJokes(jokes);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI as well as to the superclass.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both App flags must be set; only needsRefresh is cleared, and dataChanged is left as it
        // is.
        if (pageAdapters.get(currentPage) != null && App.needsRefresh && App.dataChanged) {
            pageAdapters.get(currentPage).notifyDataSetChanged();
            App.needsRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is hidden, the last initialized page's adapter gets
        // loadPendingWebView, as it does when the user leaves a tab.
        if (hidden && !pageAdapters.isEmpty() && pageAdapters.get(lastPage) != null) {
            ((JokeDetailsRecycleAdapter2) pageAdapters.get(lastPage)).loadPendingWebView();
        }
    }

    /**
     * Returns the adapter most recently created by initPage, or null before any page has been set
     * up.
     */
    public JokeDetailsRecycleAdapter2 getRecycleAdapter() {
        return recycleAdapter;
    }
}
