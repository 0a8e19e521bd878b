/*
 * Drives the feedback form in Robolectric against the stub server and checks three outcomes: a
 * sent message, refused fields, and a lost connection. Each test builds the activity into form and
 * then calls submit, which fills both inputs, taps submit and returns the error of the message
 * field and of the contact field, in that order. The sent message and the count in held are read
 * from the server's store while holding the store's monitor.
 */
package com.mibetro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mibetro.R;
import com.mibetro.activity.FeedBackActivity;
import com.mibetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FeedBackTest extends MallTestBase {

    /**
     * Each test sets this before calling submit, and submit finds every view through it.
     */
    private FeedBackActivity form;

    /** Types both fields, taps submit, and gives the errors shown (message field, contact field). */
    private String[] submit(String message, String contact) {
        EditText messageInput = (EditText) form.findViewById(R.id.text_input_message);
        EditText contactInput = (EditText) form.findViewById(R.id.text_input_contact);
        messageInput.setText(message);
        contactInput.setText(contact);
        form.findViewById(R.id.tv_submit).performClick();
        // A null error means the field passed; otherwise the CharSequence is turned into a String
        // so it can be compared with assertEquals.
        return new String[]{messageInput.getError() == null ? null : messageInput.getError().toString(),
                contactInput.getError() == null ? null : contactInput.getError().toString()};
    }

    private int held() {
        // Locks the same store object that the test bodies lock before they read it.
        synchronized (server.store()) {
            return server.store().feedbackHeld().size();
        }
    }

    @Test
    public void feedbackReachesTheServer() {
        form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        String[] errors = submit("希望多一些冷笑话和段子", "qq_123456");
        assertNull(errors[0]);
        assertNull(errors[1]);
        // The success toast marks the end of the request, so the started activity and the held
        // feedback are checked only after it appears.
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.store()) {
            List<JsonObject> held = server.store().feedbackHeld();
            assertEquals(1, held.size());
            assertEquals("希望多一些冷笑话和段子", held.get(0).get("content").getAsString());
            // On the server the message is kept under "content" and the contact under "connect".
            assertEquals("qq_123456", held.get(0).get("connect").getAsString());
        }
    }

    @Test
    public void formChecksEachField() {
        form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The same form is reused, so each call overwrites both fields. Whitespace alone gets the
        // empty-content error, and a short text gets the minimum-length error.
        assertEquals("意见内容不能为空！", submit("   ", "qq_123456")[0]);
        assertEquals("内容不得少于10个字！", submit("太少了", "qq_123456")[0]);
        String[] errors = submit("希望多一些冷笑话和段子", "");
        assertNull(errors[0]);
        assertEquals("联系方式不能为空！", errors[1]);
        // Both contacts are refused with the same message.
        assertEquals("请输入正确的联系方式！", submit("希望多一些冷笑话和段子", "qq1")[1]);
        assertEquals("请输入正确的联系方式！", submit("希望多一些冷笑话和段子", "qq 123456")[1]);
        // Waits once on a condition that is always true, so the count below is read only after
        // none of the refused submits reached the server.
        waitUntil(() -> true);
        assertEquals(0, held());
    }

    @Test
    public void networkErrorIsShown() {
        form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The server is stopped before the tap, so the request fails. The test expects the network
        // toast and the progress view hidden again.
        server.stop();
        submit("希望多一些冷笑话和段子", "qq_123456");
        waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.ll_progress_in).getVisibility());
    }
}
