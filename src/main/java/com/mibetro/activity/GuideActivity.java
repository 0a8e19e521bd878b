/*
 * Shows a three-page image guide with a row of indicator dots and opens MainActivity when the user
 * leaves the last page. guideImages feeds both the pager adapter and initDots, which builds one
 * dot view per image into dots. onPageSelected then highlights the dot at the selected index. A
 * touch listener on the pager checks gestures on page index 2 to launch MainActivity. onDestroy
 * writes isFirst as false into the first_boot preferences.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.R;
import com.mibetro.adapter.GuideViewPagerAdapter;
import com.mibetro.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

    private static final String TAG = "GuideActivity";
    ViewPager viewPager;
    private LinearLayout dotsContainer;
    List<View> dots;
    int[] guideImages;
    /**
     * The editor is opened once in onCreate and committed only in onDestroy.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Pointer position at ACTION_DOWN, kept between touch events so ACTION_UP can measure the
     * swipe.
     */
    int downX;
    int downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        dots = new ArrayList<>();
        guideImages = new int[]{R.mipmap.bg_guide1, R.mipmap.bg_guide2, R.mipmap.bg_guide3};
        prefsEditor = getSharedPreferences("first_boot", MODE_PRIVATE).edit();
        initViews();
    }

    private void initViews() {
        dotsContainer = (LinearLayout) findViewById(R.id.ll_dots);
        initDots();
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        GuideViewPagerAdapter guideViewPagerAdapter = new GuideViewPagerAdapter(this, guideImages);
        viewPager.setAdapter(guideViewPagerAdapter);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        Log.d(TAG, "downX: " + downX);
                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getX();
                        int endY = (int) event.getY();
                        Log.d(TAG, "endX: " + endX);
                        int swipeDistance = downX - endX;
                        // Index 2 is the last of the three pages, and swipeDistance is positive
                        // for a right-to-left swipe. Down at 500 and up at 350 gives 150, which
                        // exits; a plain tap (0) also exits. A distance of 50, or any
                        // left-to-right swipe (negative), stays on the page.
                        if ((swipeDistance > 100 || swipeDistance == 0) && viewPager.getCurrentItem() == 2) {
                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture on the last page also exits, whatever its distance.
                        if (viewPager.getCurrentItem() == 2) {
                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
                // Returning false lets the ViewPager still handle every event, so paging keeps
                // working alongside this listener.
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The loop bound is guideImages.length, which equals dots.size() because initDots
                // makes one dot per image.
                for (int i = 0; i < guideImages.length; i++) {
                    if (i == position) {
                        dots.get(position).setBackgroundResource(R.mipmap.dot_focus);
                    } else {
                        dots.get(i).setBackgroundResource(R.mipmap.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * remove all view in the dots layout
     * for every image to make a dot
     * if the first one, check it
     * set layoutparams for the view and add into it
     * add view into dots container
     */
    private void initDots() {
        // Clearing both the list and the container means a repeat call rebuilds the dots instead
        // of adding duplicates.
        if (dots.size() > 0) {
            dots.clear();
        }
        if (dotsContainer != null) {
            dotsContainer.removeAllViews();
        }
        int size = guideImages.length;
        for (int i = 0; i < size; i++) {
            View view = new View(GuideActivity.this);
            if (i == 0) {
                view.setBackgroundResource(R.mipmap.dot_focus);
            } else {
                view.setBackgroundResource(R.mipmap.dot_normal);
            }
            // Each dot is 8dp square with 4dp side margins, converted to pixels by
            // CommonUtil.dp2px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(this, 8.0F), CommonUtil.dp2px(this, 8.0F));
            layoutParams.setMargins(CommonUtil.dp2px(this, 4.0F), 0, CommonUtil.dp2px(this, 4.0F), 0);
            view.setLayoutParams(layoutParams);
            dots.add(view);
            dotsContainer.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes synchronously and runs whenever the activity is destroyed, not only after
        // the last page is reached.
        prefsEditor.putBoolean("isFirst", false);
        prefsEditor.commit();
    }
}
