/*
 * Checks the personal centre in both states. Signed in, it loads the user from the server and
 * shows balance, experience, the next-level target and the level icon. Signed out, only the
 * logged-out area shows, and tapping my info raises a toast and opens login.
 */
package com.mibetro.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.mibetro.R;
import com.mibetro.activity.LoginActivity;
import com.mibetro.activity.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalCenterTest extends AccountTestBase {

    @Test
    public void showsTheSignedInUsersInfo() throws Exception {
        loginAs("xiaoming");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The user's info arrives later, so the test waits for the name before checking the other
        // fields.
        waitUntil(() -> text(center, R.id.tv_username).equals("xiaoming"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_login).getVisibility());
        assertEquals("500元", text(center, R.id.tv_money));
        assertEquals("150", text(center, R.id.tv_exp));
        assertEquals("200", text(center, R.id.tv_next_exp));
        ImageView level = (ImageView) center.findViewById(R.id.iv_level);
        // getCreatedFromResId tells which mipmap the drawable was loaded from, so the level icon
        // is checked without comparing bitmaps.
        assertEquals(R.mipmap.icon_lv2, shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_un_login).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.rl_login).getVisibility());
        // The same tap both raises the toast and starts the login screen.
        assertEquals("请先登录", toastOfClick(center, R.id.rl_my_info));
        assertEquals(LoginActivity.class.getName(), className(nextStarted(center)));
    }
}
