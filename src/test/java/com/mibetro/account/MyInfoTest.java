/*
 * Tests the my-info screen, opened the way the personal centre opens it. myInfoOf signs in, waits
 * for the centre to show the name, taps the row to capture the intent, then downloads the user's
 * head image itself to learn its byte size and waits until the screen's copy of it reaches that
 * size, so later edits do not race the download. edit taps a row, fills the dialog's text field
 * and returns the toast of the save tap. phoneAuthOf opens phone verification from the screen and
 * waits for the code count-down.
 */
package com.mibetro.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.MyInfoActivity;
import com.mibetro.activity.PersonalCenterActivity;
import com.mibetro.activity.PhoneAuthenticateActivity;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyInfoTest extends AccountTestBase {

    /** Signs in, opens my info from the personal centre as the app does, and waits for its copy of the head image. */
    private MyInfoActivity myInfoOf(String name) throws Exception {
        // The head image path comes from loginAs's answer and is fetched below to learn the
        // expected size.
        String headimg = loginAs(name).get("headimg").getAsString();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Waiting for the name shows the centre has loaded the user before the row is tapped.
        waitUntil(() -> text(center, R.id.tv_username).equals(name));
        center.findViewById(R.id.rl_my_info).performClick();
        Intent intent = nextStarted(center);
        // The copy's folder is created and any old copy removed, so the wait below cannot pass on
        // a file left by an earlier test.
        File copy = new File("/data/data/com.mibetro/new_headimg.jpg");
        copy.getParentFile().mkdirs();
        copy.delete();
        long size;
        // A separate OkHttp client fetches the same image only to measure it; try-with-resources
        // closes the response.
        try (Response image = new OkHttpClient().newCall(new Request.Builder()
                .url("http://www.app-host.example" + headimg).build()).execute()) {
            size = image.body().bytes().length;
        }
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
        // length() is 0 while the file is missing, so this waits until the screen's copy is fully
        // written.
        waitUntil(() -> copy.length() == size);
        return info;
    }

    /** Taps the row, types into the dialog it opens and saves; returns the toast. */
    private String edit(MyInfoActivity info, int row, String value) {
        info.findViewById(row).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_general)).setText(value);
        return toastOf(() -> dialogButton("保存").performClick());
    }

    @Test
    public void editingTheEmailIsSaved() throws Exception {
        MyInfoActivity info = myInfoOf("xiaohong");
        assertEquals("xiaohong", text(info, R.id.tv_name));
        assertEquals("13900000002", text(info, R.id.tv_phone));
        // The phone is checked unchanged afterwards, showing that an e-mail edit leaves the phone
        // alone.
        assertEquals("修改成功", edit(info, R.id.rl_modify_mail, "xiaohong@mail.test"));
        assertEquals("xiaohong@mail.test", text(info, R.id.tv_mail));
        assertEquals("xiaohong@mail.test", stored("xiaohong", "email"));
        assertEquals("13900000002", stored("xiaohong", "phone"));
    }

    @Test
    public void newPhoneIsSavedAndMustBeVerifiedAgain() throws Exception {
        MyInfoActivity info = myInfoOf("xiaoming");
        assertEquals("手机已认证", text(info, R.id.tv_authentication));
        // The new phone belongs to no account; the reset test is refused with the same number for
        // that reason.
        assertEquals("修改成功", edit(info, R.id.rl_modify_phone, "13600000009"));
        assertEquals("13600000009", text(info, R.id.tv_phone));
        // Changing the phone clears verification in three places: the label, SpUtils (0) and the
        // server ("0").
        assertEquals("请认证手机号", text(info, R.id.tv_authentication));
        assertEquals(0, SpUtils.getIsVerified(context()));
        assertEquals("0", stored("xiaoming", "isver"));
        // an email edit after it is shown as an email edit
        assertEquals("修改成功", edit(info, R.id.rl_modify_mail, "xiaoming@mail.test"));
        assertEquals("xiaoming@mail.test", text(info, R.id.tv_mail));
    }

    @Test
    public void editSavedBeforeTheHeadImageIsCopiedKeepsTheAvatar() throws Exception {
        // Follows the myInfoOf path but does not wait for the head image copy.
        loginAs("xiaohong");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitUntil(() -> text(center, R.id.tv_username).equals("xiaohong"));
        center.findViewById(R.id.rl_my_info).performClick();
        Intent intent = nextStarted(center);
        File copy = new File("/data/data/com.mibetro/new_headimg.jpg");
        copy.getParentFile().mkdirs();
        // Writes three bytes to the copy file, so it exists but is not the downloaded image.
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        String before = stored("xiaohong", "headimg");
        // The screen is built, the edit saved and 500 ms slept, all while the store's monitor is
        // held; the save request is therefore sent while the image copy is still incomplete.
        synchronized (server.store()) { // the server is slow: the head image has not come yet
            MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
            info.findViewById(R.id.rl_modify_mail).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_general)).setText("xiaohong@mail.test");
            ShadowToast.reset();
            dialogButton("保存").performClick();
            Thread.sleep(500);
        }
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("xiaohong@mail.test", stored("xiaohong", "email"));
        // The head image on the server is unchanged, so the save did not upload the incomplete
        // copy.
        assertEquals(before, stored("xiaohong", "headimg"));
    }

    @Test
    public void badAndTakenValuesAreRefused() throws Exception {
        MyInfoActivity info = myInfoOf("xiaohong");
        // A seven-digit phone fails the local format check, and an e-mail ending in "@" fails
        // likewise.
        assertEquals("手机格式不对", edit(info, R.id.rl_modify_phone, "1390000"));
        assertEquals("邮箱格式不对", edit(info, R.id.rl_modify_mail, "xiaohong@"));
        // A well-formed phone that another account holds is refused by the server.
        assertEquals("phone已存在", edit(info, R.id.rl_modify_phone, "13800000001"));
        // the refused phone is not sent again with the next edit
        assertEquals("13900000002", text(info, R.id.tv_phone));
        assertEquals("email已存在", edit(info, R.id.rl_modify_mail, "xiaoli@mail.test"));
        // Neither refused value reached the label or the server.
        assertEquals("xiaohong@example.com", text(info, R.id.tv_mail));
        assertEquals("13900000002", stored("xiaohong", "phone"));
        assertEquals("xiaohong@example.com", stored("xiaohong", "email"));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // Registers Robolectric's fake media provider under the "media" authority, so the album
        // content URI and the media-store query below resolve.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        MyInfoActivity info = myInfoOf("xiaohong");
        String before = stored("xiaohong", "headimg");
        info.findViewById(R.id.rl_modify_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The album row starts a picker for result; answering it with a media content URI makes
        // the screen start the crop request next.
        Intent album = shadowOf((Activity) info).getNextStartedActivityForResult().intent;
        shadowOf((Activity) info).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf((Activity) info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 200x200 bitmap comes back in the "data" extra, the shape of result the crop step
        // reads.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        assertEquals("修改成功", toastOf(() -> shadowOf((Activity) info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", cropped))));
        // The server now holds a new head image path.
        String after = stored("xiaohong", "headimg");
        assertNotEquals(before, after);
        // the picture the media store holds is the one sent
        try (Cursor held = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The last row of the media store names the file saved last; its bytes must equal the
            // image the server holds under the new path.
            held.moveToLast();
            assertArrayEquals(Files.readAllBytes(new File(held.getString(0)).toPath()),
                    server.store().imageHeld(after));
        }
    }

    /** Opens phone verification from my info, as the app does. */
    private PhoneAuthenticateActivity phoneAuthOf(MyInfoActivity info) {
        info.findViewById(R.id.tv_authentication).performClick();
        Intent intent = nextStarted(info);
        assertEquals(PhoneAuthenticateActivity.class.getName(), className(intent));
        PhoneAuthenticateActivity auth = Robolectric.buildActivity(PhoneAuthenticateActivity.class, intent).setup().get();
        // The verification screen is filled in with the account's phone from my info.
        assertEquals("13900000002", text(auth, R.id.edit_phone));
        auth.findViewById(R.id.btn_get_code).performClick();
        waitUntil(() -> !auth.findViewById(R.id.btn_get_code).isEnabled());
        return auth;
    }

    @Test
    public void phoneVerificationSetsTheFlagEverywhere() throws Exception {
        MyInfoActivity info = myInfoOf("xiaohong");
        PhoneAuthenticateActivity auth = phoneAuthOf(info);
        type(auth, R.id.code, server.lastCode("13900000002"));
        assertEquals("认证完成", toastOfClick(auth, R.id.btn_authenticate));
        assertEquals("1", stored("xiaohong", "isver"));
        assertEquals(1, SpUtils.getIsVerified(context()));
        // The verification screen finishes with result code 101; handing that code and its result
        // intent back to my info makes it update the label.
        assertEquals(101, shadowOf(auth).getResultCode());
        shadowOf((Activity) info).receiveResult(new Intent(info, PhoneAuthenticateActivity.class), 101,
                shadowOf(auth).getResultIntent());
        assertEquals("手机已认证", text(info, R.id.tv_authentication));
    }

    @Test
    public void wrongCodeDoesNotVerify() throws Exception {
        PhoneAuthenticateActivity auth = phoneAuthOf(myInfoOf("xiaohong"));
        // Adding a digit makes the code wrong, and the flag stays 0 both on the server and in
        // SpUtils.
        type(auth, R.id.code, server.lastCode("13900000002") + "1");
        assertEquals("验证码不正确", toastOfClick(auth, R.id.btn_authenticate));
        assertEquals("0", stored("xiaohong", "isver"));
        assertEquals(0, SpUtils.getIsVerified(context()));
    }
}
