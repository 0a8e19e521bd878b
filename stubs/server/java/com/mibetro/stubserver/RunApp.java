package com.mibetro.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.GuideActivity;
import com.mibetro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the stand-in server, then the app's launcher activity under Robolectric (the
 * app's host here), follows it from the splash screen to the main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0).start().useAsProxy();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash -> " + next.getComponent().getShortClassName());
            if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
                GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
                ViewPager pager = guide.findViewById(R.id.viewpage);
                pager.setCurrentItem(2, false);
                long t = SystemClock.uptimeMillis();
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
                next = shadowOf(guide).getNextStartedActivity();
                System.out.println("guide -> " + next.getComponent().getShortClassName());
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < 500 && texts.size() < 2; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                texts.clear();
                ViewGroup list = main.findViewById(R.id.my_recycler_view);
                for (int row = 0; list != null && row < list.getChildCount(); row++) {
                    List<String> parts = new ArrayList<>();
                    collect(list.getChildAt(row), parts);
                    texts.add(String.join(" / ", parts));
                }
            }
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            StringBuilder names = new StringBuilder();
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                names.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("main screen tabs: " + names);
            System.out.println("jokes shown:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
