/*
 * Tests MyGiftActivity opened for the logged-in user. It covers the order list and a tap on a row,
 * the empty and offline states, and the recovery after the server refuses a load or a pull.
 * openOwn passes the user as the serializable "user" extra. The seed data gives xiaoming one order
 * and xiaohong none.
 */
package com.mibetro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.MyGiftActivity;
import com.mibetro.activity.TicketDetailActivity;
import com.mibetro.model.UserInfoBean;
import com.mibetro.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MyGiftTest extends MallTestBase {

    /** As PersonalCenterActivity opens it. */
    private MyGiftActivity openOwn(UserInfoBean.DataBean user) {
        // The user travels as a Serializable in a Bundle, added through putExtras.
        Bundle b = new Bundle();
        b.putSerializable("user", user);
        Intent intent = new Intent(context(), MyGiftActivity.class).putExtras(b);
        return Robolectric.buildActivity(MyGiftActivity.class, intent).setup().get();
    }

    @Test
    public void listsMyOrdersAndARowOpensTheGift() throws Exception {
        MyGiftActivity gifts = openOwn(loginUser("xiaoming"));
        RecyclerView list = (RecyclerView) gifts.findViewById(R.id.recyclerview_mygift);
        // Loading is asynchronous, so the test waits for the single row before checking anything.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("我的礼品", ((TextView) gifts.findViewById(R.id.tv_title_bar)).getText().toString());
        // texts reads the row in child order: goods name, points, then status.
        assertEquals(Arrays.asList("帆布袋", "100", "已发送快递"), texts(list));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(gifts).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so getting 1 proves the row passed the order's id.
        assertEquals(1, next.getIntExtra("id", 0));
    }

    @Test
    public void noOrdersShowsTheNoDataTextAndANetworkErrorTheErrorView() throws Exception {
        MyGiftActivity empty = openOwn(loginUser("xiaohong"));
        waitUntil(() -> empty.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals("您还没有兑换过礼品哦，抓紧去兑换吧~",
                ((TextView) empty.findViewById(R.id.tv_no_data)).getText().toString());

        // Logs in while the server is still running, because after stop the login itself would
        // fail.
        UserInfoBean.DataBean user = loginUser("xiaoming");
        server.stop();
        MyGiftActivity offline = openOwn(user);
        waitUntil(() -> offline.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLoadOrPullEndsTheLoading() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        // Makes the server answer myorder with status "0". The screen must then show the error
        // view and hide its progress bar, just as it does when there is no network.
        server.store().answer("myorder", p -> "{\"status\":\"0\"}");
        MyGiftActivity gifts = openOwn(user);
        waitUntil(() -> gifts.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gifts.findViewById(R.id.load_progress_bar).getVisibility());

        server.stop();
        // Replaces the field, so later calls to server.store() reach the new instance.
        server = new StubServer(0).start().useAsProxy();
        // Tapping the error view loads the list again.
        gifts.findViewById(R.id.no_network_view).performClick();
        RecyclerView list = (RecyclerView) gifts.findViewById(R.id.recyclerview_mygift);
        waitUntil(() -> list.getChildCount() == 1);
        // Refuses again after the list is loaded, so both the refresh and the load-more fail.
        server.store().answer("myorder", p -> "{\"status\":\"0\"}");
        // For each direction, the pull must start refreshing and then stop even though the answer
        // was refused.
        for (boolean up : new boolean[]{true, false}) {
            pull(list, up);
            assertTrue(refreshOf(list).isRefreshing());
            waitUntil(() -> !refreshOf(list).isRefreshing());
        }
        // The failed pulls leave the one loaded order in place.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
