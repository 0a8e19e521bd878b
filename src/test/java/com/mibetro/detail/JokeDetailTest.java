/*
 * Tests the joke detail screen started as the feed starts it. joke fetches the server's jokedetail
 * data and reads it into JokeItem, and open puts that item in a Bundle with an optional isComment
 * flag. The list helpers work through the HeaderViewListAdapter: the joke is the header at
 * position 0, and comment rows follow it, so positions are offset by the header count. Votes,
 * comments, reports and points are checked against the server's store under its monitor.
 */
package com.mibetro.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibetro.AppTestBase;
import com.mibetro.R;
import com.mibetro.activity.JokeDetailsActivity;
import com.mibetro.activity.LoginActivity;
import com.mibetro.model.JokeItem;
import com.mibetro.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** JokeDetailsActivity, started as the feed rows start it: joke, comments, voting, report, login gate. */
public class JokeDetailTest extends AppTestBase {

    /** A joke as the feed holds it (the server's jokedetail data read into the app's bean). */
    static JokeItem joke(int id) throws Exception {
        // The current skey from StubServer is sent as a query parameter with the joke id.
        Request request = new Request.Builder().url("http://open.humor.example/android/jokedetail?id=" + id
                + "&skey=" + StubServer.currentSkey()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the "data" object of the answer is read into the bean.
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data");
            return new Gson().fromJson(data, JokeItem.class);
        }
    }

    /** The feed row's openDetail: the joke in a Bundle, "isComment" for the comment button. */
    static JokeDetailsActivity open(JokeItem joke, boolean isComment) {
        Intent intent = new Intent(context(), JokeDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("joke", joke);
        intent.putExtras(bundle);
        if (isComment) {
            intent.putExtra("isComment", true);
        }
        return Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get();
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_comment);
    }

    /** The list's header (the joke itself). */
    static View header(Activity a) {
        return ((HeaderViewListAdapter) list(a).getAdapter()).getView(0, null, list(a));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The number of comment rows below the header. */
    static int rows(Activity a) {
        // Header and footer items are subtracted, so with one header, no footer and three adapter
        // items there are 2 comment rows.
        return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount();
    }

    static View row(Activity a, int i) {
        ListView l = list(a);
        // Index i is shifted past the headers, so row 0 is the first comment.
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.btn_comment).performClick();
    }

    /** A finger's tap: a disabled view takes none. */
    static void tap(View root, int id) {
        View v = root.findViewById(id);
        // performClick runs the listener even on a disabled view, so checking isEnabled first is
        // what makes this act like a finger.
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The stored comment with this key's value, or null. */
    static JsonObject storedComment(StubServer server, String key, String value) {
        synchronized (server.store()) {
            // Compares values as strings, so a numeric id stored as 1 matches the value "1"; the
            // first match is returned.
            return server.store().commentsHeld().stream().filter(c -> value.equals(c.get(key).getAsString()))
                    .findFirst().orElse(null);
        }
    }

    JsonObject storedJoke(int id) {
        synchronized (server.store()) {
            return server.store().jokeHeld(id);
        }
    }

    @Test
    public void showsJokeWithCommentsAndPostsAComment() throws Exception {
        loginAs("xiaoming");
        JokeDetailsActivity a = open(joke(1), true);
        // With isComment set, the comment box takes focus and the soft keyboard is shown.
        assertTrue(a.findViewById(R.id.et_comment).hasFocus());
        assertTrue(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // The two comments load from the server later, so the test waits for them.
        waitUntil(() -> rows(a) == 2);
        View head = header(a);
        assertEquals("程序员的早晨", text(head, R.id.tv_title));
        assertEquals("12", text(head, R.id.tv_like_count));
        assertEquals("2", text(head, R.id.tv_comment_count));
        assertEquals("笑死了", text(row(a, 0), R.id.tv_comment));

        type(a, "早上好");
        waitToast("评论成功");
        // The new comment appears at the top with the signed-in name, the header count goes from 2
        // to 3, and the input box is cleared.
        assertEquals("早上好", text(row(a, 0), R.id.tv_comment));
        assertEquals("xiaoming", text(row(a, 0), R.id.tv_name));
        assertEquals("3", text(head, R.id.tv_comment_count));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_comment));
        JsonObject c = storedComment(server, "content", "早上好");
        // The stored comment carries the signed-in user id 1 and joke id 1.
        assertEquals(1, c.get("uid").getAsInt());
        assertEquals(1, c.get("jid").getAsInt());
    }

    @Test
    public void commentRules() throws Exception {
        JokeDetailsActivity a = open(joke(1), false);
        waitUntil(() -> rows(a) == 2);
        type(a, "路过看看");
        waitToast("评论成功");
        // A comment posted while signed out shows the anonymous name, and the server stores it
        // with uid 0.
        assertEquals("游客", text(row(a, 0), R.id.tv_name));

        type(a, "   ");
        // Blank text is refused on the spot, so its toast is read without waiting.
        assertEquals("为嘛空..你无语了吗？", ShadowToast.getTextOfLatestToast());
        type(a, "一起去赌博吧");
        waitToast("禁止敏感字");
        // A comment refused for a banned word stays in the box and is not stored.
        assertEquals("一起去赌博吧", text(a.getWindow().getDecorView(), R.id.et_comment));
        assertNull(storedComment(server, "content", "一起去赌博吧"));
        assertEquals(0, storedComment(server, "content", "路过看看").get("uid").getAsInt());
        server.stop();
        type(a, "断网了");
        waitToast("网络异常，请稍后重试");
    }

    @Test
    public void likeAndDislikeChangeTheCounts() throws Exception {
        JokeDetailsActivity a = open(joke(1), false);
        View head = header(a);
        head.findViewById(R.id.rl_like).performClick();
        // A like raises the count from 12 to 13, selects the icon and disables the dislike button.
        waitUntil(() -> "13".equals(text(head, R.id.tv_like_count)));
        assertTrue(head.findViewById(R.id.ib_like).isSelected());
        assertFalse(head.findViewById(R.id.rl_unlike).isEnabled());
        assertEquals(13, storedJoke(1).get("zan").getAsInt());

        JokeDetailsActivity b = open(joke(2), false);
        View head2 = header(b);
        head2.findViewById(R.id.rl_unlike).performClick();
        waitUntil(() -> "3".equals(text(head2, R.id.tv_unlike_count)));
        // A dislike on joke 2 raises cai to 3 and leaves zan at 30.
        assertEquals(3, storedJoke(2).get("cai").getAsInt());
        assertEquals(30, storedJoke(2).get("zan").getAsInt());
    }

    @Test
    public void aVoteIsNotSentTwice() throws Exception {
        View head = header(open(joke(1), false));
        head.findViewById(R.id.rl_like).performClick();
        // The second tap comes before the answer; the count settling at 13 shows only one like was
        // counted.
        head.findViewById(R.id.rl_like).performClick(); // a quick second tap
        waitUntil(() -> "13".equals(text(head, R.id.tv_like_count)));

        // reopened with the joke as the feed now holds it: the dao remembers the like
        View again = header(open(joke(1), false));
        // The reopened joke has both vote buttons disabled and the like selected.
        assertTrue(again.findViewById(R.id.ib_like).isSelected());
        assertFalse(again.findViewById(R.id.rl_like).isEnabled());
        assertFalse(again.findViewById(R.id.rl_unlike).isEnabled());
        // tap honours the disabled state, so the count stays 13.
        tap(again, R.id.rl_like);
        tap(again, R.id.rl_unlike);
        assertEquals("13", text(again, R.id.tv_like_count));

        // a later vote that does arrive: the earlier taps sent nothing
        View other = header(open(joke(2), false));
        other.findViewById(R.id.rl_like).performClick();
        // Joke 2's like landing (30 to 31) shows requests are getting through; joke 1 still has
        // zan 13 and cai 1.
        waitUntil(() -> "31".equals(text(other, R.id.tv_like_count)));
        assertEquals(13, storedJoke(1).get("zan").getAsInt());
        assertEquals(1, storedJoke(1).get("cai").getAsInt());
    }

    @Test
    public void likeACommentOnce() throws Exception {
        JokeDetailsActivity a = open(joke(1), false);
        waitUntil(() -> rows(a) == 2);
        // The second comment starts at 2 likes, goes to 3 and then disables its like button; on
        // the server it is the comment with id "1".
        View liked = row(a, 1);
        assertEquals("2", text(liked, R.id.tv_zan_count));
        liked.findViewById(R.id.rl_zan).performClick();
        waitUntil(() -> "3".equals(text(liked, R.id.tv_zan_count)));
        assertFalse(liked.findViewById(R.id.rl_zan).isEnabled());
        assertEquals(3, storedComment(server, "id", "1").get("zan").getAsInt());

        // A new screen for the same joke shows that comment as liked and disabled, while the first
        // row can still be liked.
        JokeDetailsActivity b = open(joke(1), false);
        waitUntil(() -> rows(b) == 2);
        View again = row(b, 1);
        assertTrue(again.findViewById(R.id.ib_like).isSelected());
        assertFalse(again.findViewById(R.id.rl_zan).isEnabled());
        assertTrue(row(b, 0).findViewById(R.id.rl_zan).isEnabled());
    }

    @Test
    public void reportAJoke() throws Exception {
        loginAs("xiaohong");
        JokeDetailsActivity a = open(joke(1), false);
        header(a).findViewById(R.id.iv_more).performClick();
        Dialog more = dialog();
        // The "more" dialog's first row is the report entry; tapping it swaps that dialog's
        // content in place instead of opening a new dialog.
        assertEquals("举报", text(more.getWindow().getDecorView(), R.id.tv_album));
        more.findViewById(R.id.tv_album).performClick();
        assertSame(more, dialog());
        assertNull(more.findViewById(R.id.tv_album));
        // Picking a reason sends the report; on success the dialog closes and the server lists the
        // signed-in user's id "2" as a reporter.
        dialog().findViewById(R.id.tv_erotic).performClick();
        waitToast("感谢举报，我们会尽快处理");
        assertFalse(dialog().isShowing());
        assertEquals("[\"2\"]", storedJoke(1).get("reporters").toString());
    }

    @Test
    public void rewardAsksForAnAmountThenMovesPoints() throws Exception {
        loginAs("xiaoming");
        JokeDetailsActivity a = open(joke(2), false);
        header(a).findViewById(R.id.iv_more).performClick();
        // The reward dialog refuses confirm with no amount at once, then sends ten points: 500
        // becomes 490 for the giver, and the other account ends at 30.
        dialog().findViewById(R.id.tv_take_photo).performClick();
        Dialog d = dialog();
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("大爷你到底要赏多少", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_ten).performClick();
        d.findViewById(R.id.btn_confirm).performClick();
        waitToast("打赏成功");
        assertFalse(d.isShowing());
        synchronized (server.store()) {
            assertEquals(490, server.store().pointsOf("xiaoming"));
            assertEquals(30, server.store().pointsOf("xiaohong"));
        }
    }

    @Test
    public void pullDownReloadsTheCommentsAndPullUpDoesNothing() throws Exception {
        JokeDetailsActivity a = open(joke(1), false);
        waitUntil(() -> rows(a) == 2);
        // Pulling down starts a refresh that ends once the reload is answered; pulling up never
        // starts one.
        pull(list(a), false);
        assertTrue(refreshOf(list(a)).isRefreshing());
        waitUntil(() -> !refreshOf(list(a)).isRefreshing());
        pull(list(a), true);
        assertFalse(refreshOf(list(a)).isRefreshing());
    }

    @Test
    public void notLoggedInGoesToLogin() throws Exception {
        JokeDetailsActivity a = open(joke(1), false);
        header(a).findViewById(R.id.iv_more).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Signed out, the more button raises a toast and opens login, and no dialog is shown.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog());
    }

    @Test
    public void loadingWithoutServerShowsTheError() throws Exception {
        // The joke is fetched before the server stops, because the helper needs it; the screen
        // then shows the error toast, no comment rows, and the title taken from the Bundle.
        JokeItem joke = joke(1);
        server.stop();
        JokeDetailsActivity a = open(joke, false);
        waitToast("网络无法连接，请查看网络是否正常");
        assertEquals(0, rows(a));
        assertEquals("程序员的早晨", text(header(a), R.id.tv_title));
    }
}
