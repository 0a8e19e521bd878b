/*
 * Drives the ticket mall screens through Robolectric against the test server. It checks that the
 * All, Virtual and Real tabs list their goods, page on pull-up, and show the error and empty
 * views. It also checks that rows start the detail and exchange screens with the right extras.
 * Each test opens the mall with a signed-in user, then changes the goodslist reply through
 * answerGoods before it clicks or pulls, so the reply in force when a request is made decides what
 * the screen shows. Loads finish off the main thread, so the tests poll with waitUntil, and a
 * toast count taken before an action tells a new toast from an old one.
 */
package com.mibetro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.mibetro.R;
import com.mibetro.activity.TicketDetailActivity;
import com.mibetro.activity.TicketExchageActivity;
import com.mibetro.activity.TicketMallActivity;
import com.mibetro.model.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Function;

public class TicketMallTest extends MallTestBase {

    /**
     * Puts the user under "user" as a Serializable extra; setup() takes the activity through its
     * lifecycle to resumed, so the tests can wait on the first load without clicking anything.
     */
    private TicketMallActivity openMall(UserInfoBean.DataBean user) {
        Intent intent = new Intent(context(), TicketMallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(TicketMallActivity.class, intent).setup().get();
    }

    /** Whether the screen started no other screen (a permission request aside). */
    private static boolean startedNoScreen(Activity screen) {
        // Drains every queued started intent. One with a component names a screen and gives false,
        // while one without a component, such as an implicit permission request, is passed over;
        // an empty queue gives true.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the list up afresh on every call instead of keeping it, because a tab's view can be
     * dropped and built again, as at the end of the paging test.
     */
    private static RecyclerView list(TicketMallActivity mall, int id) {
        return (RecyclerView) mall.findViewById(id);
    }

    /** Makes the server answer goodslist with what the function gives (null: the usual answer). */
    private void answerGoods(Function<Map<String, String>, Object> reply) {
        // A function that returns null, as in p -> null, is not the same as a null function: the
        // tests use it to make a load fail with a toast.
        server.store().answer("goodslist", reply);
    }

    /**
     * The parent of the list's refresh wrapper holds that tab's error, empty and progress views,
     * so the lookup stays inside one tab while every tab uses the same ids such as
     * no_network_view.
     */
    private static View inTab(TicketMallActivity mall, int listId, int id) {
        return ((View) refreshOf(list(mall, listId)).getParent()).findViewById(id);
    }

    /** Shows a tab and waits until its list holds the rows of the usual first page. */
    private RecyclerView show(TicketMallActivity mall, int tabId, int listId, int rows) {
        // Restores the usual answer first, because an earlier step may have left a failing or
        // one-row reply in place.
        answerGoods(null);
        mall.findViewById(tabId).performClick();
        // The null check is needed because a tab's list may not exist until that tab is first
        // shown.
        waitUntil(() -> list(mall, listId) != null && list(mall, listId).getAdapter().getItemCount() == rows);
        return list(mall, listId);
    }

    /** Pulls up with the server giving one row per page, named after the page, and waits for page 1's row. */
    private void pullPageOne(RecyclerView list, int rows) {
        // Each reply carries one row with id 9 whose title holds the requested pageindex, so the
        // row that arrives shows which page was asked for; after a failed pull the next pull must
        // still give "第1页".
        answerGoods(p -> "{\"status\":\"1\",\"data\":[{\"id\":9,\"title\":\"第" + p.get("pageindex") + "页\"}]}");
        pull(list, true);
        // One row more than the first page proves that the pull appended its row instead of
        // replacing the list.
        waitUntil(() -> list.getAdapter().getItemCount() == rows + 1);
        waitUntil(() -> {
            // Scrolls far down on every poll so the appended row at the end is laid out and its
            // title can be read.
            list.scrollBy(0, 10_000);
            return texts(list).contains("第1页");
        });
    }

    @Test
    public void pullingUpAddsTheNextPageAndAFailedPullAsksForTheSamePageAgain() throws Exception {
        TicketMallActivity mall = openMall(loginUser("xiaoming"));
        show(mall, R.id.tv_tabVirtual, R.id.real_recyclerview, 2);
        // Each entry is {tab to click, its list, rows on its usual first page}: 2 for Virtual and
        // 2 for Real, and 4 for All, which holds both.
        int[][] tabs = {{R.id.tv_tabVirtual, R.id.virtual_recyclerview, 2}, {R.id.tv_tabReal, R.id.real_recyclerview, 2},
                {R.id.tv_tabAll, R.id.all_recyclerview, 4}};
        for (int[] tab : tabs) {
            RecyclerView list = show(mall, tab[0], tab[1], tab[2]);
            // A reply of null makes this pull fail, which shows as a new toast; pullPageOne then
            // checks that the retry still asks for page 1.
            answerGoods(p -> null);
            int toasts = ShadowToast.shownToastCount();
            pull(list, true);
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            pullPageOne(list, tab[2]);
        }
        // Going on from Virtual to Real drops All's view; back on All, paging starts again after page 0.
        mall.findViewById(R.id.tv_tabVirtual).performClick();
        mall.findViewById(R.id.tv_tabReal).performClick();
        pullPageOne(show(mall, R.id.tv_tabAll, R.id.all_recyclerview, 4), 4);
    }

    @Test
    public void aRetryAfterFailedLoadsHidesTheErrorView() throws Exception {
        // The failing reply is set before the activity opens, so the very first load already fails
        // and shows the error view.
        answerGoods(p -> null);
        TicketMallActivity mall = openMall(loginUser("xiaoming"));
        mall.findViewById(R.id.tv_tabVirtual).performClick();
        View error = inTab(mall, R.id.virtual_recyclerview, R.id.no_network_view);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        int toasts = ShadowToast.shownToastCount();
        // A pull-down refresh while the server still fails must give another toast and leaves the
        // error view as the way to retry.
        pull(list(mall, R.id.virtual_recyclerview), false);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // Once the usual answer is back, tapping the error view reloads; two bound rows mean the
        // Virtual page arrived, and the error view must be gone by then.
        answerGoods(null);
        error.performClick();
        waitUntil(() -> list(mall, R.id.virtual_recyclerview).getChildCount() == 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aRefusedLoadShowsTheErrorViewAndAnAnswerWithoutRowsShowsNoGoods() throws Exception {
        // Status "0" is a refused answer. The All and Virtual lists both load without a tab click,
        // and both must show the error view with the progress bar hidden, just as for a network
        // failure.
        answerGoods(p -> "{\"status\":\"0\"}");
        TicketMallActivity mall = openMall(loginUser("xiaoming"));
        int[] lists = {R.id.all_recyclerview, R.id.virtual_recyclerview};
        for (int id : lists) {
            waitUntil(() -> inTab(mall, id, R.id.no_network_view).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, inTab(mall, id, R.id.load_progress_bar).getVisibility());
        }
        // Status "1" with no data array counts as a success with no rows, so a retry through the
        // error view must end on the no-data view instead.
        answerGoods(p -> "{\"status\":\"1\"}");
        for (int id : lists) {
            inTab(mall, id, R.id.no_network_view).performClick();
            waitUntil(() -> inTab(mall, id, R.id.no_data_view).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void threeTabsListTheirGoodsAndARowOpensItsDetail() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        TicketMallActivity mall = openMall(user);
        // All starts selected and lists all four goods, the two virtual and the two real.
        waitUntil(() -> list(mall, R.id.all_recyclerview).getChildCount() == 4);
        assertTrue(texts(list(mall, R.id.all_recyclerview)).containsAll(
                java.util.Arrays.asList("帆布袋", "马克杯", "话费10元", "视频会员月卡", "300")));

        mall.findViewById(R.id.tv_tabVirtual).performClick();
        waitUntil(() -> list(mall, R.id.virtual_recyclerview).getChildCount() == 2);
        // Each row reads title, then price, then the exchange button's text, in the order the
        // server gives.
        assertEquals(java.util.Arrays.asList("话费10元", "200", "兑换", "视频会员月卡", "150", "兑换"),
                texts(list(mall, R.id.virtual_recyclerview)));

        mall.findViewById(R.id.tv_tabReal).performClick();
        waitUntil(() -> list(mall, R.id.real_recyclerview).getChildCount() == 2);
        assertEquals(java.util.Arrays.asList("帆布袋", "100", "兑换", "马克杯", "300", "兑换"),
                texts(list(mall, R.id.real_recyclerview)));

        // Child 1 of Real is the second real good, whose id is 2; the detail intent carries that
        // id and passes the same user on.
        list(mall, R.id.real_recyclerview).getChildAt(1).performClick();
        Intent next = shadowOf(mall).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals(user.getId(), ((UserInfoBean.DataBean) next.getSerializableExtra("user")).getId());
    }

    @Test
    public void pullingUpPastTheLastPageSaysSoAndKeepsTheRows() throws Exception {
        TicketMallActivity mall = openMall(loginUser("xiaoming"));
        mall.findViewById(R.id.tv_tabVirtual).performClick();
        RecyclerView virtual = list(mall, R.id.virtual_recyclerview);
        waitUntil(() -> virtual.getChildCount() == 2);
        // The usual answer holds only one page, so pulling up brings the "没有更多商品了" toast and must
        // leave both rows where they are.
        pull(virtual, true);
        waitUntil(() -> "没有更多商品了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, virtual.getAdapter().getItemCount());
        assertTrue(texts(virtual).contains("视频会员月卡"));
    }

    @Test
    public void rowExchangeButtonCarriesTheGiftAndAFailedLoadShowsTheErrorView() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        TicketMallActivity mall = openMall(user);
        waitUntil(() -> list(mall, R.id.all_recyclerview).getChildCount() == 4);
        // Row 2 of All is the first virtual good (id 3, price 200, type_id 2). Its exchange button
        // goes straight to the exchange screen with the id, title, price and type, without passing
        // through the detail screen.
        list(mall, R.id.all_recyclerview).getChildAt(2).findViewById(R.id.bt_exchange).performClick();
        Intent next = shadowOf(mall).getNextStartedActivity();
        assertEquals(TicketExchageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0));
        assertEquals("话费10元", next.getStringExtra("ticket_title"));
        assertEquals(200, next.getIntExtra("ticket_money", 0));
        assertEquals(2, next.getIntExtra("type_id", 0));

        // With the server stopped, a freshly opened mall fails its load and shows the error view
        // and the network-error toast.
        server.stop();
        TicketMallActivity offline = openMall(user);
        waitUntil(() -> offline.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheGiftExchangeOpensTheFormAndANetworkErrorIsShown() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        // Opens the detail for id 1 with the same "user" extra that the mall passes on.
        Intent intent = new Intent(context(), TicketDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tv_ticket_name);
        // Waits for text instead of a fixed delay, because the detail comes from the server.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("帆布袋", name.getText().toString());
        assertEquals("100", ((TextView) detail.findViewById(R.id.tv_ticket_money)).getText().toString());
        String text = ((TextView) detail.findViewById(R.id.tv_ticket_detail)).getText().toString();
        // The description must be rendered from HTML: its words are kept, but no <p> tags or
        // &nbsp; entities may be left in the text.
        assertTrue(text, text.contains("材质：帆布；") && text.contains("每人限兑两个。") && !text.contains("<p>")
                && !text.contains("&nbsp;"));

        detail.findViewById(R.id.bt_exchange).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TicketExchageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals(100, next.getIntExtra("ticket_money", 0));
        assertEquals(1, next.getIntExtra("type_id", 0));
        // The image extra is the relative path exactly as the server gives it.
        assertEquals("/uploads/goods1.png", next.getStringExtra("ticket_image"));

        // a gift the server no longer holds: nothing to show, and exchange opens nothing
        TicketDetailActivity gone = Robolectric.buildActivity(TicketDetailActivity.class,
                new Intent(intent).putExtra("id", 999)).setup().get();
        // A missing good leaves nothing visible to wait on. The test therefore waits until OkHttp
        // has no running calls and then runs the queued main-looper work, so the answer is handled
        // before the tap.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        gone.findViewById(R.id.bt_exchange).performClick();
        assertTrue(startedNoScreen(gone));

        // After a failed load, the exchange button must also start no screen.
        server.stop();
        TicketDetailActivity failed = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
        waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.bt_exchange).performClick();
        assertTrue(startedNoScreen(failed));
    }
}
