/*
 * Base for Robolectric tests that run the app against a StubServer created before each test and
 * stopped after it. waitUntil pumps the main looper while background responses arrive. pull
 * imitates a refresh or load-more gesture on the SwipeRefreshLayout that holds a list. loginAs
 * saves a user id and token through SpUtils.
 */
package com.mibetro;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibetro.stubserver.StubServer;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Starts a fresh stand-in server for each test and points the app's HTTP traffic at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background HTTP answers arrive meanwhile). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s of wall time; each round runs queued main-looper tasks
        // first, so callbacks posted by finished requests run before the check.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when the deadline passes without the condition holding; the test fails.
        fail("condition not met in 10 s");
    }

    /** A finger drag on the refresh layout: down from the top (refresh) or, at the list's end, up (more). */
    protected static void pull(View list, boolean up) {
        if (up) {
            // For load-more, the list is first scrolled in large steps until it can't scroll
            // further down, which the layout needs before it accepts an upward pull.
            waitUntil(() -> {
                if (list instanceof AbsListView) {
                    ((AbsListView) list).scrollListBy(10_000);
                } else {
                    list.scrollBy(0, 10_000);
                }
                return !list.canScrollVertically(1);
            });
        }
        SwipeRefreshLayout layout = refreshOf(list);
        // Refresh drags from y 100 to 900 and load-more from 900 to 100, through a midpoint move;
        // about 800 px of travel becomes roughly 400 px of pull, more than the 64 dp threshold at
        // common densities.
        float from = up ? 900 : 100, to = up ? 100 : 900;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2},
                {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            // Sent through dispatchTouchEvent so the layout's interception runs as for real input;
            // every event uses the same time and x 10.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
        }
    }

    protected static SwipeRefreshLayout refreshOf(View view) {
        // Climbs parents until it reaches a SwipeRefreshLayout; the view must sit inside one.
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        return (SwipeRefreshLayout) view;
    }

    /** Logs in through the server's login path and keeps the login as the app does; returns the user's data. */
    protected JsonObject loginAs(String name) throws Exception {
        // Posts the login form with StubServer.currentSkey() and the given name.
        Request request = new Request.Builder().url("http://open.humor.example/android/login")
                .post(new FormBody.Builder().add("skey", StubServer.currentSkey()).add("ukey", name)
                        .add("pwd", "123456").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Takes the data object of the JSON reply; its id and token are saved as the signed-in
            // user.
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data");
            SpUtils.saveUserId(context(), data.get("id").getAsString());
            SpUtils.saveToken(context(), data.get("token").getAsString());
            return data;
        }
    }
}
