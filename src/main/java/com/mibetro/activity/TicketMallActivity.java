/*
 * Shows the gift mall as three swipeable pages (all, virtual and real items) in a ViewPager, with
 * tab labels that switch pages and a cursor image under the tabs. initCursor derives pixel offsets
 * from the screen width. MyOnPageChangeListener then slides the cursor from the previous page's
 * offset to the new one, remembering the previous page in currentPage. The user passed in the
 * Intent is kept in a public field.
 */
package com.mibetro.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.adapter.TicketMallViewpagerAdater;
import com.mibetro.base.BaseActivity;
import com.mibetro.fragment.TicketAllFragment;
import com.mibetro.fragment.TicketRealFragment;
import com.mibetro.fragment.TicketVirtualFragment;
import com.mibetro.model.UserInfoBean;

import java.util.ArrayList;

public class TicketMallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts at 0 to match the pager's initial item and serves as the start point of the next
     * cursor animation.
     */
    private int currentPage;//当前页面索引
    /**
     * Multiples of one third of the screen width; a 1080 px screen gives 360, 720 and 1080.
     */
    private int pageOffset1, pageOffset2, pageOffset3;
    public UserInfoBean.DataBean user;
    /**
     * Insertion order defines page indices 0, 1 and 2, which the tab listeners and the cursor
     * offsets rely on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView tabAllText, tabVirtualText, tabRealText;
    private TicketAllFragment allFragment;
    private TicketVirtualFragment virtualFragment;//虚拟商品
    private TicketRealFragment realFragment;//实物商品
    private ImageView cursorView;
    private ViewPager viewPager;
    private int cursorWidth;
    private int cursorStartOffset;
    private Resources resources;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_mall);
        resources = getResources();
        // Runs before the pager is set up, so the offsets exist before any page change can animate
        // the cursor.
        initCursor();
        initTabsAndPager();//初始化控件和ViewPager
        user = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
    }

    private void initTabsAndPager() {
        initTitleBar(getString(R.string.ticket_mall));
        tabAllText = (TextView) findViewById(R.id.tv_tabAll);
        tabVirtualText = (TextView) findViewById(R.id.tv_tabVirtual);
        tabRealText = (TextView) findViewById(R.id.tv_tabReal);
        viewPager = (ViewPager) findViewById(R.id.viewpager_mall);

        // Each tab gets its own listener carrying its index, so the activity's own onClick is not
        // attached to the tabs here.
        tabAllText.setOnClickListener(new MyOnClickListener(0));
        tabVirtualText.setOnClickListener(new MyOnClickListener(1));
        tabRealText.setOnClickListener(new MyOnClickListener(2));

        allFragment = new TicketAllFragment();
        virtualFragment = new TicketVirtualFragment();
        realFragment = new TicketRealFragment();

        fragments.add(allFragment);
        fragments.add(virtualFragment);
        fragments.add(realFragment);

        viewPager.setAdapter(new TicketMallViewpagerAdater(getSupportFragmentManager(), fragments));

        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial selection does not
        // animate the cursor.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.iv_cursor);
        cursorWidth = cursorView.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Centres the cursor within the first third; a 1080 px screen and a 100 px cursor give
        // (360 - 100) / 2 = 130.
        cursorStartOffset = (int) ((screenWidth / 3.0 - cursorWidth) / 2);
        pageOffset1 = (int) (screenWidth / 3.0);
        pageOffset2 = pageOffset1 * 2;
        pageOffset3 = pageOffset1 * 3;
    }

    /**
     * Maps tab view ids to page indices; any other id falls back to page 0.
     */
    @Override
    public void onClick(View v) {
        int position = 0;
        switch (v.getId()) {
            case R.id.tv_tabVirtual:
                position = 1;
                break;
            case R.id.tv_tabReal:
                position = 2;
                break;
        }
        viewPager.setCurrentItem(position);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Builds a horizontal TranslateAnimation from the previous page's offset to the new one.
         * Offsets are relative to the cursor's laid-out position, so page 0 maps to 0.
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(pageOffset1, 0, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(pageOffset2, 0, 0, 0);
                    } else if (currentPage == 3) {
                        animation = new TranslateAnimation(pageOffset3, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, pageOffset1, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(pageOffset2, pageOffset1, 0, 0);
                    } else if (currentPage == 3) {
                        animation = new TranslateAnimation(pageOffset3, pageOffset1, 0, 0);
                    }
                    break;
                case 2:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, pageOffset2, 0, 0);
                    } else if (currentPage == 1) {
                        animation = new TranslateAnimation(pageOffset1, pageOffset2, 0, 0);
                    } else if (currentPage == 3) {
                        animation = new TranslateAnimation(pageOffset3, pageOffset2, 0, 0);
                    }
                    break;
                case 3:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, pageOffset3, 0, 0);
                    } else if (currentPage == 1) {
                        animation = new TranslateAnimation(pageOffset1, pageOffset3, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(pageOffset2, pageOffset3, 0, 0);
                    }
                    break;
            }
            // Recorded before the animation starts, so the next selection begins from this page's
            // offset.
            currentPage = position;
            // setFillAfter keeps the cursor at its end position after the 300 ms slide, because
            // the animation does not move the view's layout.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Switches the pager to the fixed page index it was built with.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int position = 0;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }
}
