/*
 * Checks the main screen's bottom tabs, first with no one signed in and then with a signed-in
 * user: which fragment is visible, which tab is selected and what the title bar says. The deliver
 * and check tabs need a login, so without one they only toast and start LoginActivity. After
 * login, a new intent with flag "deliver" opens the deliver tab directly.
 */
package com.mibetro.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.LoginActivity;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.PersonalCenterActivity;
import com.mibetro.fragment.CheckDraftFragment;
import com.mibetro.fragment.DeliverDraftFragment;
import com.mibetro.fragment.EssenceFragment;
import com.mibetro.fragment.NewPostsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends PostingTestBase {

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the main looper so the fragment work posted by the click is done before the test
        // looks.
        shadowOf(main.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title_bar)).getText().toString();
    }

    @Test
    public void fourTabsSwitchPagesDeliverAndCheckAskForLoginBackLeavesCheck() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The new-posts tab is expected to show while the title bar still reads the essence title,
        // as the assertions below require.
        tap(main, R.id.ll_btn_new);
        assertTrue(fragment(main, NewPostsFragment.class).isVisible());
        assertFalse(fragment(main, EssenceFragment.class).isVisible());
        assertEquals(main.getString(R.string.main_essence), title(main));
        // The operate button opens PersonalCenterActivity even with no one signed in.
        tap(main, R.id.rl_btn_operate);
        assertEquals(PersonalCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        for (int tab : new int[]{R.id.ll_btn_deliver, R.id.ll_btn_check}) {
            tap(main, tab);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // A refused tab is not left selected, and its fragment is never added.
            assertFalse(main.findViewById(tab).isSelected());
        }
        assertNull(fragment(main, DeliverDraftFragment.class));
        assertNull(fragment(main, CheckDraftFragment.class));

        loginAs("xiaoming");
        // newIntent delivers the flag to the running activity, and the looper is then idled so the
        // tab switch completes.
        controller.newIntent(new Intent(context(), MainActivity.class).putExtra("flag", "deliver"));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(fragment(main, DeliverDraftFragment.class).isVisible());
        assertTrue(main.findViewById(R.id.ll_btn_deliver).isSelected());
        assertFalse(fragment(main, NewPostsFragment.class).isVisible());
        assertEquals(main.getString(R.string.main_deliver_draft), title(main));
        tap(main, R.id.ll_btn_check);
        assertTrue(fragment(main, CheckDraftFragment.class).isVisible());
        assertFalse(fragment(main, DeliverDraftFragment.class).isVisible());
        assertEquals(main.getString(R.string.main_check_draft), title(main));
        // tv_warn is shown while the check tab is open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_warn).getVisibility());
        // Back from the check tab returns to the essence tab, with its logo shown and its button
        // selected, instead of leaving the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(fragment(main, EssenceFragment.class).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_logo).getVisibility());
        assertTrue(main.findViewById(R.id.ll_btn_essence).isSelected());
    }
}
