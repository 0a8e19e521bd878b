/*
 * Exercises the check tab, where a signed-in user votes on other users' pending jokes. Each test
 * opens the tab, acts on the draft shown and then reads the server's stored joke to confirm what
 * the vote changed. Toast texts and which view is visible (draft, no-data or error) show the
 * outcome on screen.
 */
package com.mibetro.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.MainActivity;
import com.mibetro.fragment.CheckDraftFragment;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckDraftTest extends PostingTestBase {

    private MainActivity main;
    private View page;

    /** The check tab of a signed-in user, once a draft (or none) has loaded. */
    private void openCheck(String user) throws Exception {
        loginAs(user);
        main = mainWithTab(R.id.ll_btn_check);
        page = fragment(main, CheckDraftFragment.class).getView();
        // Either view ends the wait: a draft loaded, or there was none to check.
        waitUntil(() -> page.findViewById(R.id.sv_draft).getVisibility() == View.VISIBLE
                || page.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
    }

    private String shown(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String votes(int jokeId, String key) {
        // Holds the store's lock while reading the field, and turns it into a string so that a
        // JSON array compares as text, such as "[4,1]".
        synchronized (server.store()) {
            return String.valueOf(server.store().jokeHeld(jokeId).get(key));
        }
    }

    @Test
    public void passVoteReachesServerAndNextDraftLoads() throws Exception {
        openCheck("xiaoming");
        assertEquals("食堂的阿姨", shown(R.id.tv_title));
        assertEquals("xiaohong", shown(R.id.tv_name));
        page.findViewById(R.id.btn_pass).performClick();
        waitUntil(() -> page.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        // The voter's id 1 is appended after the earlier voter 4 in joke 6's pass list, and
        // isaudit turns to 1.
        assertEquals("[4,1]", votes(6, "pass"));
        assertEquals("1", votes(6, "isaudit"));
        assertEquals("暂时没有待审核的段子，点击刷新", shown(R.id.tv_no_data));
    }

    @Test
    public void reportRefusalFailVoteOnceAndNetworkError() throws Exception {
        openCheck("xiaoli");
        assertEquals("食堂的阿姨", shown(R.id.tv_title));
        // The operate button opens the report dialog, and the tv_erotic choice sends the report.
        main.findViewById(R.id.rl_btn_operate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_erotic).performClick();
        waitUntil(() -> "感谢举报，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        // The reporter is stored as the string "5", not as a number.
        assertEquals("[\"5\"]", votes(6, "reporters"));
        // the next draft skips the one reported
        waitUntil(() -> "冷笑话一则".equals(shown(R.id.tv_title)));

        String token = SpUtils.getToken(context());
        // A stale token makes the server refuse the vote: the failure toast shows and joke 7's
        // pass list stays empty.
        SpUtils.saveToken(context(), "stale");
        page.findViewById(R.id.btn_pass).performClick();
        waitUntil(() -> "审核失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", votes(7, "pass"));

        SpUtils.saveToken(context(), token);
        page.findViewById(R.id.btn_fail).performClick();
        // Two quick taps on fail must send a single vote: the store holds one id, and only three
        // toasts were shown in the whole test.
        page.findViewById(R.id.btn_fail).performClick();
        waitUntil(() -> page.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals("[5]", votes(7, "fail"));
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());  // the second tap sent nothing

        // With the server down, a refresh from the no-data view ends on the error view and the
        // draft stays hidden.
        server.stop();
        page.findViewById(R.id.no_data_view).performClick();
        waitUntil(() -> page.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.sv_draft).getVisibility() != View.VISIBLE);
    }
}
