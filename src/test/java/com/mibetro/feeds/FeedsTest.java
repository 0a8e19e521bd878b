/*
 * Drives the two main feeds, the tag pages and the picture screens against the stub server,
 * waiting on the real views rather than fixed delays. Helpers find a fragment by its class-name
 * tag and a RecyclerView by adapter identity, so a test can follow a page after a tab switch swaps
 * its adapter. Tests change the server through store().answer overrides, or stop it and start a
 * fresh one that is assigned back to server. Because toast checks look only at the latest toast,
 * ShadowToast.reset is needed whenever the same text is expected twice.
 */
package com.mibetro.feeds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibetro.AppTestBase;
import com.mibetro.R;
import com.mibetro.activity.DownLoadPictActivity;
import com.mibetro.activity.DynamicDetailActivity;
import com.mibetro.activity.JokeDetailsActivity;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.TagDetailsActivity;
import com.mibetro.adapter.JokeDetailsRecycleAdapter2;
import com.mibetro.adapter.JokePagerAdapter;
import com.mibetro.dao.MibeTroDao;
import com.mibetro.fragment.EssenceFragment;
import com.mibetro.fragment.NewPostsFragment;
import com.mibetro.model.JokeItem;
import com.mibetro.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedsTest extends AppTestBase {

    /**
     * These must match the app's strings exactly, since waitForToast compares with equals.
     */
    private static final String NET_ERROR = "网络异常，请稍后重试";
    private static final String NO_MORE = "没有更多数据了";

    // ---- helpers

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Fragments are looked up with their class name as tag, and the wait covers a transaction
        // not yet committed when setup returns.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The list of the page whose adapter is given, once it shows its rows. */
    private static RecyclerView list(View root, Supplier<? extends RecyclerView.Adapter<?>> adapter) {
        // Polls until the adapter has rows and a RecyclerView holding that very adapter is
        // attached and has laid out children. The supplier is called again on every poll, so a
        // supplier that returns null keeps the wait going until a tab switch installs a new
        // adapter.
        waitUntil(() -> adapter.get() != null && adapter.get().getItemCount() > 0 && find(root, adapter.get()) != null
                && find(root, adapter.get()).getChildCount() > 0);
        return find(root, adapter.get());
    }

    /**
     * Depth-first search by adapter identity. It returns the first match in child order, or null
     * when no view in the tree holds that adapter.
     */
    private static RecyclerView find(View view, RecyclerView.Adapter<?> adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, which fails
     * here with a NullPointerException, so callers wait or scroll first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void selectTab(Fragment fragment, int index) {
        ((TabLayout) fragment.getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
    }

    /**
     * Only the most recent toast counts, so text already on screen would match at once.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fetches the URL with a plain OkHttpClient and returns the body bytes, which a saved file
     * must equal byte for byte.
     */
    private static byte[] served(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /**
     * The public downloads directory is where the save actions are checked for their files.
     */
    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Test
    public void essenceTabShowsItsCategoryAndPullsEndWithNoMoreData() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        // all keeps the first tab's adapter, so the later suppliers can tell when a tab switch has
        // replaced it.
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);
        assertEquals(5, all.getAdapter().getItemCount());
        assertEquals("狗狗学走路", text(row(all, 0), R.id.tv_title));

        selectTab(essence, 1);  // 段子: text jokes only, newest first
        // Returns null while the fragment still holds the first tab's adapter, so list waits for
        // the new tab's own rows.
        RecyclerView text = list(essence.getView(), () -> essence.getRecycleAdapter() == all.getAdapter()
                ? null : essence.getRecycleAdapter());
        assertEquals(2, text.getAdapter().getItemCount());
        assertEquals("老师的提问", text(row(text, 0), R.id.tv_title));

        // A pull with true asks for the next page and, with none left, shows the no-more-data
        // toast. A pull with false refreshes, and once the spinner stops the tab still holds its 2
        // rows.
        pull(text, true);
        waitForToast(NO_MORE);
        pull(text, false);
        waitUntil(() -> !refreshOf(text).isRefreshing());
        assertEquals(2, text.getAdapter().getItemCount());
    }

    @Test
    public void newTabShowsJokesByVotesPerCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_btn_new switches the bottom bar to the new-posts feed, whose fragment is then found
        // by its tag.
        main.findViewById(R.id.ll_btn_new).performClick();
        NewPostsFragment posts = fragment(main, NewPostsFragment.class);
        RecyclerView all = list(posts.getView(), posts::getJokeAdapter);
        assertEquals(5, all.getAdapter().getItemCount());
        assertEquals("老师的提问", text(row(all, 0), R.id.tv_title));

        selectTab(posts, 4);  // 冷笑话: category id 1
        RecyclerView cold = list(posts.getView(), () -> posts.getJokeAdapter() == all.getAdapter()
                ? null : posts.getJokeAdapter());
        assertEquals(1, cold.getAdapter().getItemCount());
        assertEquals("程序员的早晨", text(row(cold, 0), R.id.tv_title));
        pull(cold, true);
        waitForToast(NO_MORE);

        // back on the first tab, a load more keeps that tab's own rows
        selectTab(posts, 0);
        // Clears the toast from the category tab, so only a toast from this load more can end the
        // wait.
        ShadowToast.reset();
        pull(all, true);
        waitForToast(NO_MORE);
        // Still 5 rows with the same first title, so the load more used this tab's category rather
        // than the one last selected.
        assertEquals(5, all.getAdapter().getItemCount());
        // Row 0 may not be laid out after the load more, so the list is scrolled back and waited
        // on.
        all.scrollToPosition(0);
        waitUntil(() -> all.findViewHolderForAdapterPosition(0) != null);
        assertEquals("老师的提问", text(row(all, 0), R.id.tv_title));
    }

    /** A path of the server, as the app calls it; returns its reply. */
    private static JsonObject post(String path, String... pairs) throws Exception {
        // Every request starts with the current skey. The rest are name and value pairs read two
        // at a time, so an odd count fails with ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder().add("skey", StubServer.currentSkey());
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url("http://open.humor.example/android/" + path).post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            // The reply must be one JSON object, or the parse fails the test here.
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void loadMoreAfterAnotherTabAppendsToThisTabsRows() throws Exception {
        // ten text jokes by xiaoming, passed in review by two others: the whole feed gets a second page
        String author = loginAs("xiaoming").get("token").getAsString();
        String first = loginAs("xiaohong").get("token").getAsString(), second = loginAs("xiaoli").get("token").getAsString();
        // Each joke is published by uid 1 with the author's token, then passed by audits from uid
        // 2 and uid 5 with their own tokens, using the id from the reply's data object.
        for (int i = 0; i < 10; i++) {
            String id = post("publish", "uid", "1", "token", author, "type_id", "1", "tid", "1", "title", "冷笑话第" + i
                    + "则", "uecontent", "没有笑点的笑话").getAsJsonObject("data").get("id").getAsString();
            post("audit", "id", id, "uid", "2", "token", first, "type", "1");
            post("audit", "id", id, "uid", "5", "token", second, "type", "1");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);
        // Visiting the pictures tab and waiting for its list makes the fragment swap adapters
        // before the first tab is shown again.
        selectTab(essence, 2);  // 趣图
        list(essence.getView(), () -> essence.getRecycleAdapter() == all.getAdapter() ? null : essence.getRecycleAdapter());
        selectTab(essence, 0);
        pull(all, true);
        // 15 is the five seeded jokes plus the ten new ones, and the wait ends only when the
        // second page lands in the first tab's list.
        waitUntil(() -> all.getAdapter().getItemCount() == 15);
    }

    @Test
    public void rowVoteCountsShowAtOnceAndTheMenuGivesWayToTheReward() throws Exception {
        // This account starts with 20 points, as the refused reward in JokesCommentTest shows.
        loginAs("xiaohong");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);  // row 0: joke 5 by xiaoming
        row(all, 0).findViewById(R.id.rl_like).performClick();
        waitUntil(() -> "6".equals(text(row(all, 0), R.id.tv_like_count)));

        row(all, 0).findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // tv_take_photo turns the menu into the reward dialog in place: the latest dialog is the
        // same object, and the menu entry is gone from it.
        menu.findViewById(R.id.tv_take_photo).performClick();
        assertSame(menu, ShadowDialog.getLatestDialog());
        assertNull(menu.findViewById(R.id.tv_take_photo));
        menu.findViewById(R.id.btn_ten).performClick();
        // Rewarding 10 of 20 points leaves 10 and gives joke 5 one reward.
        menu.findViewById(R.id.btn_confirm).performClick();
        waitForToast("打赏成功");
        assertFalse(menu.isShowing());
        synchronized (server.store()) {
            assertEquals(10, server.store().pointsOf("xiaohong"));
            assertEquals(1, server.store().jokeHeld(5).get("reward").getAsInt());
        }
    }

    @Test
    public void aRowBoundAgainShowsItsOwnJokeAndAVoteStaysWithTheJokeVotedOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);  // row 0: joke 5, a video, 2 tags
        JokeDetailsRecycleAdapter2 adapter = (JokeDetailsRecycleAdapter2) all.getAdapter();
        // a like whose reply comes once the row has scrolled away and its holder is free
        all.setItemViewCacheSize(0);
        row(all, 0).findViewById(R.id.rl_like).performClick();
        all.scrollToPosition(4);
        // measure and layout run by hand so the scroll takes effect now. The null check then
        // confirms row 0 has no holder while the reply is awaited.
        all.measure(View.MeasureSpec.makeMeasureSpec(all.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(all.getHeight(), View.MeasureSpec.EXACTLY));
        all.layout(all.getLeft(), all.getTop(), all.getRight(), all.getBottom());
        assertNull(all.findViewHolderForAdapterPosition(0));
        // The local record of the like on joke 5 shows the reply was handled although its row was
        // gone.
        waitUntil(() -> new MibeTroDao(context()).hasRecord("joke_zan", 5));

        // the rows shown again hold a joke without tags whose video address holds its size, then a video 100% wide
        JsonObject joke = new Gson().toJsonTree(adapter.getJokes().get(0)).getAsJsonObject();
        joke.remove("tags");
        String src = "src=\"http://www.jokes.example/video/480.mp4\"";
        // One fixed size and one 100% width are tried. For each, binding rewrites mvideo into a
        // string starting with "<body" that keeps the source, and the tag container holds no views
        // from an earlier bind.
        for (String size : new String[]{"width=\"480\" height=\"270\"", "width=\"100%\" height=\"270\""}) {
            joke.addProperty("mvideo", "<iframe " + size + " " + src + "></iframe>");
            JokeItem item = new Gson().fromJson(joke, JokeItem.class);
            adapter.setJokes(List.of(item));
            waitUntil(() -> item.getMvideo().startsWith("<body") && all.findViewHolderForAdapterPosition(0) != null);
            assertTrue(item.getMvideo(), item.getMvideo().contains(src));
            assertEquals(0, ((ViewGroup) row(all, 0).findViewById(R.id.multiple_text_view)).getChildCount());
        }
        // The 100% width of the last joke bound survives the rewrite as given.
        assertTrue(adapter.getJokes().get(0).getMvideo().contains("width=\"100%\" height=\"270\""));
    }

    @Test
    public void tagOfARowOpensThatTagsJokes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        View first = row(list(essence.getView(), essence::getRecycleAdapter), 0);  // 狗狗学走路: 爆笑, 萌宠
        ((ViewGroup) first.findViewById(R.id.multiple_text_view)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TagDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("爆笑", intent.getStringExtra("tagName"));

        // The started intent is run as a real activity, whose title and description come from the
        // tag; it lists 2 jokes, and a load more adds none.
        TagDetailsActivity tag = Robolectric.buildActivity(TagDetailsActivity.class, intent).setup().get();
        RecyclerView jokes = list(tag.getWindow().getDecorView(), () -> ((RecyclerView) tag.findViewById(
                R.id.my_recycler_view)).getAdapter());
        assertEquals("爆笑", ((TextView) tag.findViewById(R.id.tv_title_bar)).getText().toString());
        assertEquals("笑到停不下来。", ((TextView) tag.findViewById(R.id.tv_top_content)).getText().toString());
        assertEquals(2, jokes.getAdapter().getItemCount());
        assertEquals("狗狗学走路", text(row(jokes, 0), R.id.tv_title));
        pull(jokes, true);
        waitForToast(NO_MORE);
        assertEquals(2, jokes.getAdapter().getItemCount());
    }

    @Test
    public void imageTagGridOpensThatTagsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        list(essence.getView(), essence::getRecycleAdapter);
        selectTab(essence, 5);  // 嗑图集合
        // Tab 5 shows a grid of tags instead of a list.
        GridView grid = essence.getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // A load more on the grid shows the no-more-data toast and keeps 4 tags.
        pull(grid, true);
        waitForToast(NO_MORE);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 2 sends tagID 3, so the extra comes from the item at that position, not from
        // the position itself.
        grid.performItemClick(null, 2, 2);  // 萌宠
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getExtras().getInt("tagID"));

        DynamicDetailActivity tag = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        RecyclerView jokes = list(tag.getWindow().getDecorView(), () -> ((RecyclerView) tag.findViewById(
                R.id.my_recycler_view)).getAdapter());
        assertEquals("萌宠", ((TextView) tag.findViewById(R.id.tv_title_bar)).getText().toString());
        assertEquals(2, jokes.getAdapter().getItemCount());
        assertEquals("狗狗学走路", text(row(jokes, 0), R.id.tv_title));
        pull(jokes, true);
        waitForToast(NO_MORE);
        assertEquals(2, jokes.getAdapter().getItemCount());
        // a row's picture, as the server gives it, is saved when tapped
        ((FrameLayout) row(jokes, 1).findViewById(R.id.ll_content)).getChildAt(0).performClick();  // joke 4
        waitForToast("保存成功");
        assertArrayEquals(served("http://www.jokes.example/uploads/joke4.gif"),
                Files.readAllBytes(new File(downloads(), "joke4.gif").toPath()));
    }

    /** Ten text jokes by xiaoming under this label, passed in review by two others. */
    private void tenJokesTagged(String label) throws Exception {
        String author = loginAs("xiaoming").get("token").getAsString();
        String first = loginAs("xiaohong").get("token").getAsString(), second = loginAs("xiaoli").get("token").getAsString();
        // Same publish-and-audit steps as the load-more test, with labels set so each joke falls
        // under that tag.
        for (int i = 0; i < 10; i++) {
            String id = post("publish", "uid", "1", "token", author, "type_id", "1", "tid", "1", "title", "糗事第" + i + "则",
                    "uecontent", "没有笑点的糗事", "labels", label).getAsJsonObject("data").get("id").getAsString();
            post("audit", "id", id, "uid", "2", "token", first, "type", "1");
            post("audit", "id", id, "uid", "5", "token", second, "type", "1");
        }
    }

    @Test
    public void tagPageFailedLoadOffersRetryAndAFailedPullIsAskedAgain() throws Exception {
        // Stopping the server before the tag page opens makes its first load fail: network toast,
        // no progress bar and the error view.
        server.stop();
        Intent intent = new Intent(context(), DynamicDetailActivity.class).putExtra("tagID", 1);
        DynamicDetailActivity tag = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        waitForToast(NET_ERROR);
        assertEquals(View.GONE, tag.findViewById(R.id.load_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, tag.findViewById(R.id.no_network_view).getVisibility());

        // A new stub on port 0 becomes the proxy. Assigning it to server keeps later store reads
        // and stop calls on the running instance.
        server = new StubServer(0).start().useAsProxy();
        // 12 jokes under tag 1 means the retry shows a first page of 10.
        tenJokesTagged("糗事");  // 12 under tag 1: two pages
        // The no-network image retries the load.
        tag.findViewById(R.id.iv_no_network).performClick();
        RecyclerView jokes = list(tag.getWindow().getDecorView(), () -> ((RecyclerView) tag.findViewById(
                R.id.my_recycler_view)).getAdapter());
        assertEquals(10, jokes.getAdapter().getItemCount());

        // A load more while stopped gives the error toast, and the reset keeps an earlier one from
        // matching.
        server.stop();
        ShadowToast.reset();
        pull(jokes, true);
        waitForToast(NET_ERROR);
        // The ten jokes are published again on the new stub. The repeated load more then reaches
        // 12 rows, so the failed page was asked for again rather than skipped.
        server = new StubServer(0).start().useAsProxy();
        tenJokesTagged("糗事");
        pull(jokes, true);
        waitUntil(() -> jokes.getAdapter().getItemCount() == 12);
    }

    @Test
    public void rowPictureOpensFullScreenViewerThatSavesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);
        selectTab(essence, 2);  // 趣图
        RecyclerView pictures = list(essence.getView(), () -> essence.getRecycleAdapter() == all.getAdapter()
                ? null : essence.getRecycleAdapter());
        JokeDetailsRecycleAdapter2 adapter = (JokeDetailsRecycleAdapter2) pictures.getAdapter();
        ((FrameLayout) row(pictures, 0).findViewById(R.id.ll_content)).getChildAt(0).performClick();  // joke 4

        // Tapping the picture adds a ViewPager viewer as the last child of the activity's decor
        // view.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        ViewPager viewer = (ViewPager) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(JokePagerAdapter.class, viewer.getAdapter().getClass());
        // The adapter's floating view saves the picture as joke4_o.gif, with the bytes the server
        // serves for it.
        adapter.getFloatingView().performClick();
        waitForToast("保存成功");
        assertArrayEquals(served("http://www.jokes.example/uploads/joke4_o.gif"),
                Files.readAllBytes(new File(downloads(), "joke4_o.gif").toPath()));

        // The pager builds its pages after layout, so the tap waits for the first page; tapping it
        // hides the viewer and clears the floating view.
        waitUntil(() -> viewer.getChildCount() > 0);
        viewer.getChildAt(0).performClick();
        assertEquals(View.GONE, viewer.getVisibility());
        assertNull(adapter.getFloatingView());
    }

    @Test
    public void downloadScreenSavesThePictureUnderItsKind() throws Exception {
        // Each picture goes through the download screen: the gif keeps .gif, while the png is
        // saved with .jpg.
        for (String path : new String[]{"/uploads/joke3.png", "/uploads/joke4.gif"}) {
            Intent intent = new Intent(context(), DownLoadPictActivity.class)
                    .putExtra("ImageUrl", "http://www.jokes.example" + path)
                    .putExtra("width", "300").putExtra("height", "200");
            DownLoadPictActivity screen = Robolectric.buildActivity(DownLoadPictActivity.class, intent).setup().get();
            // Reset for each picture, since both saves show the same toast.
            ShadowToast.reset();
            screen.findViewById(R.id.tv_save).performClick();
            waitForToast("保存成功");
            String kind = path.endsWith(".gif") ? ".gif" : ".jpg";
            // Exactly one file with that ending must be in downloads, holding the bytes served for
            // that path.
            File[] saved = downloads().listFiles((dir, name) -> name.endsWith(kind));
            assertEquals(1, saved.length);
            assertArrayEquals(served("http://www.jokes.example" + path), Files.readAllBytes(saved[0].toPath()));
        }
    }

    @Test
    public void tallPictureWindowGoesWithTheScreen() {
        Intent intent = new Intent(context(), DownLoadPictActivity.class)
                .putExtra("ImageUrl", "http://www.jokes.example/uploads/joke3.png")
                .putExtra("width", "300").putExtra("height", "1200");
        ActivityController<DownLoadPictActivity> screen = Robolectric.buildActivity(DownLoadPictActivity.class, intent).setup();
        // The shadow window manager lists every view added as a window. Removing the activity's
        // decor leaves the extra window opened for the tall picture.
        ShadowWindowManagerImpl windows = Shadow.extract(screen.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> added = new ArrayList<>(windows.getViews());
        added.remove(screen.get().getWindow().getDecorView());
        assertEquals(1, added.size());
        // Taking the activity through destroy must remove that window too.
        screen.pause().stop().destroy();
        assertFalse(windows.getViews().contains(added.get(0)));
    }

    // ---- rules and error paths

    @Test
    public void essenceAnswersWithoutJokesTagsOrSuccessEndTheLoading() {
        // nav and jokelist both answer status 0 with no data, so the first load ends on the error
        // view.
        server.store().answer("nav", p -> "{\"status\":\"0\"}");
        server.store().answer("jokelist", p -> "{\"status\":\"0\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        View error = essence.getView().findViewById(R.id.no_network_view);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // nav is reset with null while jokelist still fails, yet the retry tapped on the error
        // view still hides the progress bar.
        server.store().answer("nav", null);
        error.performClick();
        waitUntil(() -> essence.getView().findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
        // jokelist now answers status 1 without jokes: the refresh spinner is on at once and stops
        // when that answer arrives.
        server.store().answer("jokelist", p -> "{\"status\":\"1\"}");
        RecyclerView list = find(essence.getView(), essence.getRecycleAdapter());
        pull(list, false);
        assertTrue(refreshOf(list).isRefreshing());
        waitUntil(() -> !refreshOf(list).isRefreshing());
        // An empty tags answer still gives the grid an adapter, with no items.
        server.store().answer("tags", p -> "");
        selectTab(essence, 5);  // 嗑图集合
        GridView grid = essence.getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void newTabRetriesAfterAFailedFirstLoadAndTakesAnswersWithoutData() {
        server.store().answer("nav", p -> "{\"status\":\"0\"}");
        // The jokelist reply is not JSON, so the first load shows the error view.
        server.store().answer("jokelist", p -> "<html>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_btn_new).performClick();
        NewPostsFragment posts = fragment(main, NewPostsFragment.class);
        View error = posts.getView().findViewById(R.id.no_network_view);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Resetting only nav leaves jokelist broken, so the retry ends on the error view again.
        server.store().answer("nav", null);
        error.performClick();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // With jokelist reset too, the next retry loads the rows.
        server.store().answer("jokelist", null);
        error.performClick();
        RecyclerView all = list(posts.getView(), posts::getJokeAdapter);
        // A status 1 answer without jokes on a load more gives the no-more-data toast and keeps
        // the 5 rows.
        server.store().answer("jokelist", p -> "{\"status\":\"1\"}");
        pull(all, true);
        waitForToast(NO_MORE);
        assertEquals(5, all.getAdapter().getItemCount());
        // A status 1 answer without tags gives an empty grid.
        server.store().answer("tags", p -> "{\"status\":\"1\"}");
        selectTab(posts, 5);  // 嗑图集合
        GridView grid = posts.getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void serverDownShowsNetworkErrorOnFeedsAndRetryLoads() throws Exception {
        // With the server down from the start, the feed shows the network toast and the error
        // view.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        View error = essence.getView().findViewById(R.id.no_network_view);
        waitForToast(NET_ERROR);
        assertEquals(View.VISIBLE, error.getVisibility());

        // A fresh stub plus a tap on the error view loads the list and hides the error view.
        server = new StubServer(0).start().useAsProxy();
        error.performClick();
        RecyclerView all = list(essence.getView(), essence::getRecycleAdapter);
        assertEquals(View.GONE, error.getVisibility());

        // a failed pull keeps the rows and only stops the spinner
        server.stop();
        ShadowToast.reset();
        pull(all, false);
        waitForToast(NET_ERROR);
        assertEquals(5, all.getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(false, refreshOf(all).isRefreshing());
    }

    @Test
    public void offlineFeedShowsTheJokesCachedByTheLastLoad() {
        // The first online load leaves the feed's jokes and tabs cached.
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment first = fragment(online, EssenceFragment.class);
        list(first.getView(), first::getRecycleAdapter);

        // With no active network, the next MainActivity takes the offline path.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView cached = list(essence.getView(), essence::getRecycleAdapter);
        // list has already waited, so the no-network toast is read directly; the 5 cached rows,
        // their first title and all 6 tabs come back offline.
        assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(5, cached.getAdapter().getItemCount());
        assertEquals("狗狗学走路", text(row(cached, 0), R.id.tv_title));
        assertEquals(6, ((TabLayout) essence.getView().findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    @Config(qualifiers = "h1600dp")  // the rows compared fit on one screen
    public void commentInDetailsRefreshesBothFeedsOnReturn() {
        // The controller is kept so main can be paused while the details screen is in front and
        // resumed afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EssenceFragment essence = fragment(main, EssenceFragment.class);
        RecyclerView featured = list(essence.getView(), essence::getRecycleAdapter);
        // Row 1 must be laid out in both feeds, which the tall screen from the Config allows.
        waitUntil(() -> featured.findViewHolderForAdapterPosition(1) != null);
        main.findViewById(R.id.ll_btn_new).performClick();
        NewPostsFragment posts = fragment(main, NewPostsFragment.class);
        RecyclerView newest = list(posts.getView(), posts::getJokeAdapter);
        waitUntil(() -> newest.findViewHolderForAdapterPosition(1) != null);
        // 猫主子又在思考猫生 is the second row of both feeds
        assertEquals(text(row(featured, 1), R.id.tv_title), text(row(newest, 1), R.id.tv_title));
        // The count expected after one new comment, e.g. 4 when the row shows 3.
        String after = String.valueOf(Integer.parseInt(text(row(newest, 1), R.id.tv_comment_count)) + 1);

        // Tapping a row's body starts JokeDetailsActivity, whose intent is taken and run by hand.
        row(newest, 1).findViewById(R.id.ll_body).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // pause and resume frame the comment so main sees a return.
        controller.pause();
        JokeDetailsActivity details = Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get();
        ((TextView) details.findViewById(R.id.et_comment)).setText("好玩");
        details.findViewById(R.id.btn_comment).performClick();
        waitForToast("评论成功");
        controller.resume();

        // Both feeds must show the new count, the essence feed once its tab is shown again.
        waitUntil(() -> after.equals(text(row(newest, 1), R.id.tv_comment_count)));
        main.findViewById(R.id.ll_btn_essence).performClick();
        waitUntil(() -> after.equals(text(row(featured, 1), R.id.tv_comment_count)));
    }
}
