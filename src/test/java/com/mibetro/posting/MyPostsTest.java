/*
 * Tests the screens that list a user's own or another user's posts and comments, and the rows of a
 * tag page. It covers counts and review-state labels, empty-state texts for another uid, the
 * network error, the author icon, the like button and rebinding a row with a new joke. open builds
 * an activity with an optional uid extra and waits for its progress bar to leave, so most checks
 * read a finished screen. The last test uses JokeCommentListAdapter directly, without an activity.
 */
package com.mibetro.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibetro.R;
import com.mibetro.activity.DynamicDetailActivity;
import com.mibetro.activity.MyCommentActivity;
import com.mibetro.activity.MyDeliverActivity;
import com.mibetro.activity.OtherPersonalActivity;
import com.mibetro.adapter.JokeCommentListAdapter;
import com.mibetro.adapter.MyJokesDetailAdapter;
import com.mibetro.model.JokeCommentBean;
import com.mibetro.model.JokeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class MyPostsTest extends PostingTestBase {

    /**
     * With no uid the page is the signed-in user's own; a uid string asks for that user's page,
     * which shows the "他的" titles.
     */
    private static <T extends Activity> T open(Class<T> type, String uid) {
        Intent intent = new Intent(context(), type);
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waits until the progress bar is no longer visible, the point at which the load has
        // either succeeded or failed.
        waitUntil(() -> activity.findViewById(R.id.load_progress_bar).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myPostsWithReviewStateAndMyComments() throws Exception {
        loginAs("xiaoming");
        MyDeliverActivity posts = open(MyDeliverActivity.class, null);
        assertEquals("我的投稿", text(posts, R.id.tv_title_bar));
        RecyclerView list = (RecyclerView) posts.findViewById(R.id.my_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // Four posts in all: the first row is still under review, the second has passed.
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("冷笑话一则", "审核中")));
        assertTrue(texts(list.getChildAt(1)).contains("已通过"));

        // Switching user before opening the second screen shows that the comments page reads
        // whoever is signed in when it opens.
        loginAs("xiaohong");
        MyCommentActivity comments = open(MyCommentActivity.class, null);
        assertEquals("我的评论", text(comments, R.id.tv_title_bar));
        ListView commentList = (ListView) comments.findViewById(R.id.list_comment);
        assertEquals(2, commentList.getAdapter().getCount());
        // The row is built directly through the adapter's getView, so its texts can be read
        // whether or not the ListView has laid it out.
        assertTrue(texts(commentList.getAdapter().getView(0, null, commentList)).contains("表情包收下了"));
    }

    @Test
    public void anotherUserWithoutPostsOrCommentsAndNetworkError() throws Exception {
        loginAs("xiaoming");
        // uid "3" has no posts and uid "1" has no comments; each shows the no-data view with its
        // own text.
        MyDeliverActivity posts = open(MyDeliverActivity.class, "3");
        assertEquals("他的投稿", text(posts, R.id.tv_title_bar));
        assertEquals("他还没有投稿哦", text(posts, R.id.tv_no_data));
        MyCommentActivity comments = open(MyCommentActivity.class, "1");
        assertEquals("他的评论", text(comments, R.id.tv_title_bar));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.no_data_view).getVisibility());
        assertEquals("他还没有发表过评论哦", text(comments, R.id.tv_no_data));

        // With the server down the screen still opens, then falls to the error view with the
        // network toast.
        server.stop();
        MyCommentActivity offline = open(MyCommentActivity.class, "2");
        waitUntil(() -> offline.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorIconOnATagPageOpensTheAuthorsProfile() {
        Intent intent = new Intent(context(), DynamicDetailActivity.class).putExtra("tagID", 1);
        DynamicDetailActivity tag = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.my_recycler_view);
        waitUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The icon opens OtherPersonalActivity with the row's author as a Serializable under
        // "user", whose username matches the name in the row.
        row.findViewById(R.id.user_icon).performClick();
        Intent next = shadowOf(tag).getNextStartedActivity();
        assertEquals(OtherPersonalActivity.class.getName(), next.getComponent().getClassName());
        JokeItem.User author = (JokeItem.User) next.getSerializableExtra("user");
        assertEquals(((TextView) row.findViewById(R.id.tv_name)).getText().toString(), author.getUsername());
    }

    @Test
    public void tagPageLikeStaysShownAndARowBoundAgainShowsOnlyItsOwnJoke() {
        Intent intent = new Intent(context(), DynamicDetailActivity.class).putExtra("tagID", 1);
        DynamicDetailActivity tag = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.my_recycler_view);
        // Reads position 0's current view on every call, because rebinding can give the row a new
        // view; the list itself stands in for "no row bound yet".
        Supplier<View> row = () -> list.findViewHolderForAdapterPosition(0) == null ? list
                : list.findViewHolderForAdapterPosition(0).itemView;
        waitUntil(() -> row.get() != list);
        String liked = String.valueOf(Integer.parseInt(text(row.get(), R.id.tv_like_count)) + 1);
        row.get().findViewById(R.id.rl_like).performClick();
        // The count must rise by exactly one and the liked state must stay on whichever view is
        // bound now, with the like area disabled so the row cannot be liked again.
        waitUntil(() -> row.get() != list && liked.equals(text(row.get(), R.id.tv_like_count)));
        assertTrue(row.get().findViewById(R.id.ib_like).isSelected());
        assertFalse(row.get().findViewById(R.id.rl_like).isEnabled());

        // a video joke without tags, 100% wide
        JokeItem video = new Gson().fromJson("{id:9,type_id:3,title:'v',user:{username:'x',headimg:'/h.png'},"
                + "mvideo:\"<iframe width='100%' height='270' src='http://www.jokes.example/video/5.mp4'></iframe>\"}", JokeItem.class);
        ((MyJokesDetailAdapter) list.getAdapter()).setJokes(List.of(video));
        // setJokes replaces the data. Binding the row rewrites the joke's mvideo into an HTML
        // body, and the rebound row must show no tags left over from the earlier joke.
        waitUntil(() -> video.getMvideo().startsWith("<body") && row.get() != list);
        assertEquals(0, ((ViewGroup) row.get().findViewById(R.id.multiple_text_view)).getChildCount());
    }

    @Test
    public void commentListGivenItsDataShowsAComment() {
        // The adapter is built with an empty list and then filled through setComments, so the test
        // shows that setComments alone makes the new comment appear.
        JokeCommentListAdapter adapter = new JokeCommentListAdapter(context(), new ArrayList<>());
        adapter.setComments(List.of(new Gson().fromJson("{id:1,content:'好',visitor:'游客',zan:2}",
                JokeCommentBean.CommentDataBean.class)));
        assertTrue(texts(adapter.getView(0, null, new FrameLayout(context()))).contains("好"));
    }
}
