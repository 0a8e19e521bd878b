/*
 * Opens the comment screen for a joke the way a list row does. It then checks, against the stub
 * server, what the screen shows and what it writes back: comments, votes, rewards and reports.
 * Each test waits for the toast or view change that marks a finished request before it reads the
 * server's store under its lock. Dialog tests depend on tap order: the more icon opens a menu, and
 * an entry of that menu leads on to the reward or report dialog.
 */
package com.mibetro.detail;

import static com.mibetro.detail.JokeDetailTest.dialog;
import static com.mibetro.detail.JokeDetailTest.header;
import static com.mibetro.detail.JokeDetailTest.joke;
import static com.mibetro.detail.JokeDetailTest.row;
import static com.mibetro.detail.JokeDetailTest.rows;
import static com.mibetro.detail.JokeDetailTest.storedComment;
import static com.mibetro.detail.JokeDetailTest.tap;
import static com.mibetro.detail.JokeDetailTest.text;
import static com.mibetro.detail.JokeDetailTest.type;
import static com.mibetro.detail.JokeDetailTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.mibetro.AppTestBase;
import com.mibetro.R;
import com.mibetro.activity.JokesCommentActivity;
import com.mibetro.activity.LoginActivity;
import com.mibetro.model.JokeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** JokesCommentActivity, started as the "my jokes" rows start it. */
public class JokesCommentTest extends AppTestBase {

    /**
     * The joke goes in as a Serializable under "joke" with isComment set, and setup() returns the
     * activity already created, started and resumed.
     */
    static JokesCommentActivity open(JokeItem joke) {
        Intent intent = new Intent(context(), JokesCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("joke", joke);
        intent.putExtras(bundle);
        intent.putExtra("isComment", true);
        return Robolectric.buildActivity(JokesCommentActivity.class, intent).setup().get();
    }

    /**
     * Holds the store's monitor for the read, as every direct store read in these tests does.
     */
    int points(String user) {
        synchronized (server.store()) {
            return server.store().pointsOf(user);
        }
    }

    /** Opens the more menu's reward dialog. */
    static Dialog rewardDialog(JokesCommentActivity a) {
        // The more icon shows the menu, and its tv_take_photo entry brings up the reward dialog,
        // which the second dialog() call returns.
        header(a).findViewById(R.id.iv_more).performClick();
        dialog().findViewById(R.id.tv_take_photo).performClick();
        return dialog();
    }

    @Test
    public void showsJokeAndPostsAComment() throws Exception {
        loginAs("xiaoming");
        JokesCommentActivity a = open(joke(1));
        View head = header(a);
        // Both the two rows and the header count are waited for, so the checks below never see a
        // half-loaded screen.
        waitUntil(() -> rows(a) == 2 && "2".equals(text(head, R.id.tv_comment_count)));
        assertEquals("程序员的早晨", text(head, R.id.tv_title));
        assertEquals("打赏(2)", text(head, R.id.tv_reward));
        assertEquals("xiaohong", text(row(a, 1), R.id.tv_name));

        // A posted comment goes to row 0, the count goes from 2 to 3, the input is emptied, and
        // the stored comment carries uid 1, the logged-in account.
        type(a, "周一快乐");
        waitToast("评论成功");
        assertEquals("周一快乐", text(row(a, 0), R.id.tv_comment));
        waitUntil(() -> "3".equals(text(head, R.id.tv_comment_count)));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_comment));
        JsonObject c = storedComment(server, "content", "周一快乐");
        assertEquals(1, c.get("uid").getAsInt());
    }

    @Test
    public void commentRules() throws Exception {
        JokesCommentActivity a = open(joke(3));
        waitUntil(() -> rows(a) == 1);
        // An empty comment is turned away before any request, so the toast is read at once rather
        // than waited for.
        type(a, "");
        assertEquals("您还没有输入内容呢？", ShadowToast.getTextOfLatestToast());
        type(a, "赌博表情");
        waitToast("禁止敏感字");
        assertNull(storedComment(server, "content", "赌博表情"));

        // With nobody logged in, the comment is still taken, shown under the guest name and stored
        // with uid 0 against jid 3.
        type(a, "游客来了");
        waitToast("评论成功");
        assertEquals("游客", text(row(a, 0), R.id.tv_name));
        JsonObject c = storedComment(server, "content", "游客来了");
        assertEquals(0, c.get("uid").getAsInt());
        assertEquals(3, c.get("jid").getAsInt());
    }

    @Test
    public void aLikeIsRememberedAcrossScreens() throws Exception {
        JokeItem two = joke(2);
        View head = header(open(two));
        // Liking raises joke 2 to 31 and disables the dislike button.
        tap(head, R.id.rl_like);
        waitUntil(() -> "31".equals(text(head, R.id.tv_like_count)));
        assertFalse(head.findViewById(R.id.rl_unlike).isEnabled());

        // reopened with the joke as the feed held it before the like
        View again = header(open(two));
        // The same JokeItem, taken before the like, still shows 31 and a selected like icon, so
        // the vote comes from a stored record.
        assertEquals("31", text(again, R.id.tv_like_count));
        assertTrue(again.findViewById(R.id.ib_like).isSelected());
        // These repeated taps change nothing on the server, which still holds 31 likes for joke 2.
        tap(again, R.id.rl_like);
        tap(again, R.id.rl_unlike);
        // the details screen reads the same record
        View details = header(JokeDetailTest.open(joke(2), false));
        assertFalse(details.findViewById(R.id.rl_like).isEnabled());

        View other = header(open(joke(1)));
        tap(other, R.id.rl_unlike);
        waitUntil(() -> "2".equals(text(other, R.id.tv_unlike_count)));
        synchronized (server.store()) {
            assertEquals(31, server.store().jokeHeld(2).get("zan").getAsInt());
            assertEquals(2, server.store().jokeHeld(2).get("cai").getAsInt());
            assertEquals(2, server.store().jokeHeld(1).get("cai").getAsInt());
        }
    }

    @Test
    public void rewardMovesPoints() throws Exception {
        loginAs("xiaoming");
        Dialog d = rewardDialog(open(joke(2)));
        // Confirming before any amount is picked only warns.
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("大爷你到底要赏多少", ShadowToast.getTextOfLatestToast());
        // Amount buttons replace each other: thirty, then ten, leaves 10.
        d.findViewById(R.id.btn_thirty).performClick();
        d.findViewById(R.id.btn_ten).performClick();
        assertEquals("10元", text(d.getWindow().getDecorView(), R.id.tv_count));
        d.findViewById(R.id.btn_confirm).performClick();
        // The reward moves 10 points: the giver goes from 500 to 490, the other account from 20 to
        // 30, and joke 2 counts one reward.
        waitToast("打赏成功");
        assertFalse(d.isShowing());
        assertEquals(490, points("xiaoming"));
        assertEquals(30, points("xiaohong"));
        synchronized (server.store()) {
            assertEquals(1, server.store().jokeHeld(2).get("reward").getAsInt());
        }
    }

    @Test
    public void rewardRefusedWithTooFewPoints() throws Exception {
        loginAs("xiaohong");
        Dialog d = rewardDialog(open(joke(1)));
        // This account holds 20 points, fewer than the 50 chosen, so the reward is refused, the
        // dialog stays open and both balances stay as they were.
        d.findViewById(R.id.btn_fifty).performClick();
        d.findViewById(R.id.btn_confirm).performClick();
        waitToast("饭票不足");
        assertTrue(d.isShowing());
        assertEquals(20, points("xiaohong"));
        assertEquals(500, points("xiaoming"));
    }

    @Test
    public void reportAJoke() throws Exception {
        loginAs("xiaoming");
        JokesCommentActivity a = open(joke(2));
        header(a).findViewById(R.id.iv_more).performClick();
        // tv_album leads to the report reasons and tv_other sends the report, after which the
        // reporters list holds uid 1 as a string.
        dialog().findViewById(R.id.tv_album).performClick();
        dialog().findViewById(R.id.tv_other).performClick();
        waitToast("感谢举报，我们会尽快处理");
        synchronized (server.store()) {
            assertEquals("[\"1\"]", server.store().jokeHeld(2).get("reporters").toString());
        }
    }

    @Test
    public void notLoggedInGoesToLoginAndNoServerShowsTheError() throws Exception {
        JokesCommentActivity a = open(joke(1));
        // Without a login, the more icon starts the login screen instead of the menu.
        header(a).findViewById(R.id.iv_more).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The joke is built while the server still runs, so only the screen opened afterwards
        // meets it down.
        JokeItem joke = joke(1);
        server.stop();
        JokesCommentActivity b = open(joke);
        waitToast("网络异常，请稍后重试");
        waitUntil(() -> b.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.load_progress_bar).getVisibility());
    }
}
