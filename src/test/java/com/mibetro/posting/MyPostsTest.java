package com.mibetro.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.DynamicDetailActivity;
import com.mibetro.activity.MyCommentActivity;
import com.mibetro.activity.MyDeliverActivity;
import com.mibetro.activity.OtherPersonalActivity;
import com.mibetro.model.JokeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MyPostsTest extends PostingTestBase {

    private static <T extends Activity> T open(Class<T> type, String uid) {
        Intent intent = new Intent(context(), type);
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.load_progress_bar).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myPostsWithReviewStateAndMyComments() throws Exception {
        loginAs("xiaoming");
        MyDeliverActivity posts = open(MyDeliverActivity.class, null);
        assertEquals("我的投稿", text(posts, R.id.tv_title_bar));
        RecyclerView list = (RecyclerView) posts.findViewById(R.id.my_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("冷笑话一则", "审核中")));
        assertTrue(texts(list.getChildAt(1)).contains("已通过"));

        loginAs("xiaohong");
        MyCommentActivity comments = open(MyCommentActivity.class, null);
        assertEquals("我的评论", text(comments, R.id.tv_title_bar));
        ListView commentList = (ListView) comments.findViewById(R.id.list_comment);
        assertEquals(2, commentList.getAdapter().getCount());
        assertTrue(texts(commentList.getAdapter().getView(0, null, commentList)).contains("表情包收下了"));
    }

    @Test
    public void anotherUserWithoutPostsOrCommentsAndNetworkError() throws Exception {
        loginAs("xiaoming");
        MyDeliverActivity posts = open(MyDeliverActivity.class, "3");
        assertEquals("他的投稿", text(posts, R.id.tv_title_bar));
        assertEquals("他还没有投稿哦", text(posts, R.id.tv_no_data));
        MyCommentActivity comments = open(MyCommentActivity.class, "1");
        assertEquals("他的评论", text(comments, R.id.tv_title_bar));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.no_data_view).getVisibility());
        assertEquals("他还没有发表过评论哦", text(comments, R.id.tv_no_data));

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
        row.findViewById(R.id.user_icon).performClick();
        Intent next = shadowOf(tag).getNextStartedActivity();
        assertEquals(OtherPersonalActivity.class.getName(), next.getComponent().getClassName());
        JokeItem.User author = (JokeItem.User) next.getSerializableExtra("user");
        assertEquals(((TextView) row.findViewById(R.id.tv_name)).getText().toString(), author.getUsername());
    }
}
