/*
 * Opens another user's profile the way the joke screens do, with the author of joke 2 as the
 * "user" extra. It checks the profile header, then follows each row to that user's posts, comments
 * and gifts. open taps a row, asserts the target class and the uid extra, and builds the next
 * screen from that same intent.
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

import com.google.gson.Gson;
import com.mibetro.R;
import com.mibetro.activity.MyCommentActivity;
import com.mibetro.activity.MyDeliverActivity;
import com.mibetro.activity.MyGiftActivity;
import com.mibetro.activity.OtherPersonalActivity;
import com.mibetro.model.JokeItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherPersonalTest extends MallTestBase {

    /**
     * Reads the text of the TextView with the given id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the profile and starts the screen it opens. */
    private static <T extends Activity> T open(OtherPersonalActivity profile, int row, Class<T> screen) {
        // Every row must pass uid "2", the joke author's id, whichever screen it opens.
        profile.findViewById(row).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("uid"));
        // Building the activity from the started intent gives it the extras exactly as the profile
        // sent them.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void profileOfAJokesAuthorOpensTheirPostsCommentsAndGifts() throws Exception {
        // Logs in so that fetch has a current skey; the profile opened belongs to someone else.
        loginAs("xiaoming");
        // as the joke screens start it: the author of joke 2 (xiaohong)
        JokeItem joke = new Gson().fromJson(fetch("jokedetail?id=2").get("data"), JokeItem.class);
        // The author object from the joke is passed on unchanged as the "user" extra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", joke.getUser());
        Intent intent = new Intent(context(), OtherPersonalActivity.class).putExtras(bundle);
        OtherPersonalActivity profile = Robolectric.buildActivity(OtherPersonalActivity.class, intent).setup().get();
        // The title is the author's name followed by a fixed suffix.
        assertEquals("xiaohong的饭局", text(profile, R.id.tv_title_bar));
        assertEquals("xiaohong", text(profile, R.id.tv_username));
        assertEquals("20元", text(profile, R.id.tv_money));
        assertEquals("40", text(profile, R.id.tv_exp));
        assertEquals("100", text(profile, R.id.tv_next_exp));

        MyDeliverActivity posts = open(profile, R.id.rl_other_deliver, MyDeliverActivity.class);
        RecyclerView postList = (RecyclerView) posts.findViewById(R.id.my_recycler_view);
        // Waits on the adapter count, not on the laid-out rows, then checks that a text from
        // another user's post is absent.
        waitUntil(() -> postList.getAdapter().getItemCount() == 2);
        assertTrue(!texts(postList).contains("食堂的阿姨"));
        assertEquals("他的投稿", text(posts, R.id.tv_title_bar));

        MyCommentActivity comments = open(profile, R.id.rl_other_comment, MyCommentActivity.class);
        // Waits until one of the author's comments shows, then checks that a second is present and
        // that someone else's is not.
        waitUntil(() -> texts(comments.findViewById(R.id.list_comment)).contains("表情包收下了"));
        assertTrue(texts(comments.findViewById(R.id.list_comment)).contains("哈哈哈，我也是这样"));
        assertTrue(!texts(comments.findViewById(R.id.list_comment)).contains("笑死了"));

        MyGiftActivity gifts = open(profile, R.id.rl_other_gift, MyGiftActivity.class);
        // With no orders, another user's gift list shows its own wording, which differs from the
        // wording MyGiftTest expects on the user's own list.
        waitUntil(() -> gifts.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals("TA的礼品", text(gifts, R.id.tv_title_bar));
        assertEquals("他还没有兑换的礼品哦", text(gifts, R.id.tv_no_data));
    }
}
