/*
 * Tests the settings screen: logout, password change, cache size and cache clearing.
 * changePassword opens the dialog, fills its three fields and taps save; when no toast is wanted
 * it returns null without waiting. The cache test empties both cache folders, writes files of
 * known size, checks the shown total, and checks that clearing empties both.
 */
package com.mibetro.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.SetupActivity;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

public class SetupTest extends AccountTestBase {

    private SetupActivity screen() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** Opens the change-password dialog, fills it and taps save; returns the toast, or null when none is wanted. */
    private String changePassword(SetupActivity setup, String old, String pwd, String again, boolean toast) {
        setup.findViewById(R.id.rl_modify_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_old_pwd)).setText(old);
        ((TextView) dialog.findViewById(R.id.text_new_pwd)).setText(pwd);
        ((TextView) dialog.findViewById(R.id.text_confirm_pwd)).setText(again);
        // On the success path the result is checked by the main screen it starts, so no toast is
        // waited for.
        if (!toast) {
            dialogButton("保存").performClick();
            return null;
        }
        return toastOf(() -> dialogButton("保存").performClick());
    }

    @Test
    public void logoutEndsTheLoginHereAndOnTheServer() throws Exception {
        loginAs("xiaoming");
        SetupActivity setup = screen();
        // Logout opens main, clears the local user id and removes the token on the server.
        assertEquals("退出成功", toastOfClick(setup, R.id.btn_login_out));
        assertEquals(MainActivity.class.getName(), className(nextStarted(setup)));
        assertEquals("", SpUtils.getUserId(context()));
        assertNull(stored("xiaoming", "token"));
    }

    @Test
    public void signedOutUserSeesNoPasswordOrLogout() {
        SetupActivity setup = screen();
        // When signed out, both the password row and the logout button are hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.rl_modify_password).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.btn_login_out).getVisibility());
    }

    @Test
    public void changePasswordSavesItAndSignsOut() throws Exception {
        loginAs("xiaoming");
        SetupActivity setup = screen();
        changePassword(setup, "123456", "abcdef", "abcdef", false);
        assertEquals(MainActivity.class.getName(), className(nextStarted(setup)));
        // A successful change stores the new password on the server and signs out locally.
        assertEquals("abcdef", stored("xiaoming", "password"));
        assertEquals("", SpUtils.getUserId(context()));
    }

    @Test
    public void changePasswordChecksAndRefusals() throws Exception {
        loginAs("xiaoming");
        SetupActivity setup = screen();
        // A one-space old password counts as empty.
        assertEquals("原密码不能为空", changePassword(setup, " ", "abcdef", "abcdef", true));
        // Two empty new passwords get the "different" message rather than an empty-field one.
        assertEquals("两次密码不同", changePassword(setup, "123456", "", "", true));
        assertEquals("两次密码不同", changePassword(setup, "123456", "abcdef", "abcdeg", true));
        // A wrong old password passes the local checks and is refused by the server, so the stored
        // password stays the original.
        assertEquals("原始密码不正确", changePassword(setup, "654321", "abcdef", "abcdef", true));
        assertEquals("123456", stored("xiaoming", "password"));
    }

    @Test
    public void cacheSizeCountsBothFoldersAndClearingEmptiesThem() throws IOException {
        File model = new File("/data/data/com.mibetro/model/"), glide = new File("/data/data/com.mibetro/cache/glide/");
        // Both folders are emptied first so leftovers from other tests do not change the total;
        // Files.walk lists parents before children, so reverse order deletes files before their
        // folders.
        for (File dir : new File[]{model, glide}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                Files.walk(f.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile)
                        .forEach(File::delete);
            }
        }
        // megabytes, so that a small list another screen keeps meanwhile does not change the figure
        Files.write(new File(model, "navList.txt").toPath(), new byte[1024 * 1024]);
        new File(glide, "sub").mkdirs();
        // The second file sits in a subfolder, so the total must include nested folders: 1 MB + 2
        // MB = 3,145,728 bytes, shown as "3.00MB".
        Files.write(new File(glide, "sub/pic.0").toPath(), new byte[2 * 1024 * 1024]);

        SetupActivity setup = screen();
        assertEquals("3.00MB", text(setup, R.id.tv_cache));
        assertEquals("缓存已清除", toastOfClick(setup, R.id.rl_clear_cache));
        // After clearing, the size reads "0B"; the model file is gone and the glide folder is left
        // empty but still present.
        assertEquals("0B", text(setup, R.id.tv_cache));
        assertFalse(new File(model, "navList.txt").exists());
        assertArrayEquals(new String[0], glide.list());
    }
}
