/*
 * Drives the deliver tab, the form for posting a joke. It fills the title and text, picks
 * categories and labels, chooses a picture through a faked album result and submits, then checks
 * the toasts, the screen that opens and what the server stored. Both picture choice and label
 * adding go through startActivityForResult, so the test takes the started intent from the main
 * activity's shadow and hands a result back with receiveResult. The category row is the same
 * multiple_text_view that also shows added labels, so positions in it depend on what was chosen
 * before.
 */
package com.mibetro.posting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.mibetro.R;
import com.mibetro.activity.AddLabelActivity;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.MyDeliverActivity;
import com.mibetro.fragment.DeliverDraftFragment;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

public class DeliverDraftTest extends PostingTestBase {

    private MainActivity main;
    private View form;

    /** The deliver tab of a signed-in user, once the categories have loaded. */
    private void openForm(String user) throws Exception {
        loginAs(user);
        main = mainWithTab(R.id.ll_btn_deliver);
        form = fragment(main, DeliverDraftFragment.class).getView();
        // The labels row becomes visible only after the categories arrive, so it marks the form as
        // ready.
        waitUntil(() -> form.findViewById(R.id.ll_labels).getVisibility() == View.VISIBLE);
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void submit() {
        // Asserts that submit is enabled first, so a test fails plainly if the form still counts
        // as incomplete.
        assertTrue(form.findViewById(R.id.btn_submit_joke).isEnabled());
        form.findViewById(R.id.btn_submit_joke).performClick();
    }

    private void pickCategory(int position) {
        ((ViewGroup) form.findViewById(R.id.multiple_text_view)).getChildAt(position).performClick();
    }

    /**
     * Goes through the picker dialog's album choice and checks that a GET_CONTENT intent was
     * started. It then writes a real PNG of the given width and 30 pixels high to the cache dir
     * and returns it as the album result. The size hints make Robolectric's bitmap decoding report
     * that same size.
     */
    private File choosePicture(ShadowActivity shadowMain, String name, int width) throws Exception {
        form.findViewById(R.id.iv_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent toAlbum = shadowMain.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, toAlbum.getAction());
        File picture = new File(context().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(picture), width, 30);
        shadowMain.receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // rl_content becoming visible marks the picture as loaded into the form.
        waitUntil(() -> form.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        return picture;
    }

    @Test
    public void imageJokeWithLabelsGoesToReview() throws Exception {
        openForm("xiaohong");
        type(R.id.et_title, "周末拍到的猫咪");

        // Labels are added in an AddLabelActivity built from the intent the form started. Tapping
        // the first two labels writes "糗事, 爆笑," into its text field, and the operate button
        // finishes with the result the form then receives.
        form.findViewById(R.id.iv_add).performClick();
        ShadowActivity shadowMain = shadowOf(main);
        Intent toLabels = shadowMain.getNextStartedActivityForResult().intent;
        AddLabelActivity addLabel = Robolectric.buildActivity(AddLabelActivity.class, toLabels).setup().get();
        ViewGroup labelGroup = (ViewGroup) addLabel.findViewById(R.id.multiple_text_view);
        labelGroup.getChildAt(0).performClick();
        labelGroup.getChildAt(1).performClick();
        assertEquals("糗事, 爆笑,", ((EditText) addLabel.findViewById(R.id.et_content)).getText().toString());
        addLabel.findViewById(R.id.rl_btn_operate).performClick();
        shadowMain.receiveResult(toLabels, shadowOf(addLabel).getResultCode(), shadowOf(addLabel).getResultIntent());
        assertTrue(texts(form.findViewById(R.id.multiple_text_view)).contains("爆笑"));
        pickCategory(texts(form.findViewById(R.id.multiple_text_view)).indexOf("爆笑"));  // a label: no category

        pickCategory(0);  // a text category: not kept for a picture
        choosePicture(shadowMain, "wide.png", 2000);
        submit();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.iv_delete).performClick();
        File picture = choosePicture(shadowMain, "cat.png", 40);  // narrower than the screen: shown as it is
        // The narrow picture is shown at its own 40-pixel width, and its bitmap must not be
        // recycled while it is on screen.
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.iv_picture)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertFalse(shown.isRecycled());
        // Once a picture is chosen, the category row offers only picture categories.
        assertEquals(List.of("搞笑图", "萌宠"), texts(form.findViewById(R.id.multiple_text_view)));
        pickCategory(0);
        submit();

        waitUntil(() -> "投稿成功 正在审核".equals(ShadowToast.getTextOfLatestToast()));
        // Success opens MyDeliverActivity and clears the form.
        assertEquals(MyDeliverActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        // The last stored joke is the one just posted: user 2, not yet audited, type 2, category
        // 11 and label ids 1 and 2. The uploaded image bytes must equal the file's bytes.
        synchronized (server.store()) {
            List<JsonObject> jokes = server.store().jokesHeld();
            JsonObject draft = jokes.get(jokes.size() - 1);
            assertEquals("周末拍到的猫咪", draft.get("title").getAsString());
            assertEquals(2, draft.get("uid").getAsInt());
            assertEquals(0, draft.get("isaudit").getAsInt());
            assertEquals(2, draft.get("type_id").getAsInt());
            assertEquals(11, draft.get("tid").getAsInt());
            assertEquals("[1,2]", draft.get("tags").toString());
            assertArrayEquals(Files.readAllBytes(picture.toPath()),
                    server.store().imageHeld(draft.get("image").getAsString()));
        }
    }

    @Test
    public void formChecksRefusalAndNetworkError() throws Exception {
        openForm("xiaoming");
        // Counted at the start so the end can prove that no refused or failed submit stored a
        // joke.
        int jokesBefore = server.store().jokesHeld().size();
        // Submit starts disabled while the form is empty.
        assertFalse(form.findViewById(R.id.btn_submit_joke).isEnabled());
        type(R.id.et_title, "短标题");
        type(R.id.et_text, "内容足够长的一段话");
        submit();
        // The title check runs first: "短标题" is under five characters and is refused even though
        // the text is valid.
        assertEquals("标题不得少于5个字", ShadowToast.getTextOfLatestToast());
        type(R.id.et_title, "一个够长的标题");
        type(R.id.et_text, "太短");
        submit();
        assertEquals("段子内容不得少于5个字", ShadowToast.getTextOfLatestToast());
        // Typing text disables the picture button; clearing the text enables it again and disables
        // submit.
        assertFalse(form.findViewById(R.id.iv_select).isEnabled());
        type(R.id.et_text, "内容足够长的一段话");
        submit();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        type(R.id.et_text, "");
        assertFalse(form.findViewById(R.id.btn_submit_joke).isEnabled());
        assertTrue(form.findViewById(R.id.iv_select).isEnabled());

        type(R.id.et_text, "内容足够长的一段话");
        pickCategory(1);
        String token = SpUtils.getToken(context());
        // A stale token gets the post refused: the failure toast shows and the progress overlay is
        // hidden again.
        SpUtils.saveToken(context(), "stale");
        submit();
        waitUntil(() -> "投稿失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.ll_progress_in).getVisibility());
        SpUtils.saveToken(context(), token);
        // With the server stopped, the network toast shows, the overlay hides and the typed title
        // stays, so the user can try again.
        server.stop();
        submit();
        waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.ll_progress_in).getVisibility());
        assertEquals("一个够长的标题", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        assertEquals(jokesBefore, server.store().jokesHeld().size());
    }
}
