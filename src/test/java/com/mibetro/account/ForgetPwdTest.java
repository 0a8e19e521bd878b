/*
 * Exercises the password reset screen. codeFor types a phone or e-mail, asks for a code and waits
 * until the code button turns disabled, which happens once the answer has come. Only then does it
 * read the code the server issued for that key. ensure fills the code and both password fields and
 * returns the toast the confirm tap leads to. The tests cover a reset by e-mail, each form and
 * code check, and a network failure.
 */
package com.mibetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibetro.R;
import com.mibetro.activity.ForgetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPwdTest extends AccountTestBase {

    private ForgetPwdActivity screen() {
        return Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
    }

    /** Asks a code for the phone or e-mail and waits for the count-down that follows the answer. */
    private String codeFor(ForgetPwdActivity forget, String key) {
        type(forget, R.id.edit_phone_email, key);
        forget.findViewById(R.id.btn_get_code).performClick();
        // The disabled button is the only sign that the request has finished, so the code is read
        // only after the server has issued it.
        waitUntil(() -> !forget.findViewById(R.id.btn_get_code).isEnabled());
        return server.lastCode(key);
    }

    private String ensure(ForgetPwdActivity forget, String code, String pwd, String again) {
        type(forget, R.id.code, code);
        type(forget, R.id.first_pwd, pwd);
        type(forget, R.id.final_pwd, again);
        return toastOfClick(forget, R.id.ensure);
    }

    @Test
    public void emailCodeResetsThePassword() {
        ForgetPwdActivity forget = screen();
        // The reset is asked for with the e-mail, but the new password is then checked under the
        // username, so the key reaches the matching account.
        String code = codeFor(forget, "xiaoming@example.com");
        assertEquals("修改成功", ensure(forget, code, "abcdef", "abcdef"));
        assertTrue(forget.isFinishing());
        assertEquals("abcdef", stored("xiaoming", "password"));
    }

    @Test
    public void formAndCodeChecksKeepThePassword() {
        ForgetPwdActivity forget = screen();
        assertEquals("手机号/邮箱不能为空", toastOfClick(forget, R.id.btn_get_code));
        type(forget, R.id.edit_phone_email, "1380000");
        assertEquals("手机号/邮箱格式错误", toastOfClick(forget, R.id.btn_get_code));
        type(forget, R.id.edit_phone_email, "13600000009");
        assertEquals("手机或邮箱不存在", toastOfClick(forget, R.id.btn_get_code));
        // An empty code, sent before any code has been requested, is refused as an incorrect code.
        assertEquals("验证码不正确", ensure(forget, "", "abcdef", "abcdef"));

        String code = codeFor(forget, "13800000001");
        // Adding a digit keeps the code numeric but wrong.
        assertEquals("验证码不正确", ensure(forget, code + "1", "abcdef", "abcdef"));
        // A single-space password is refused as empty.
        assertEquals("密码不能为空", ensure(forget, code, " ", ""));
        assertEquals("密码不一致", ensure(forget, code, "abcdef", "abcdeg"));
        // After every refusal the server still holds the original password.
        assertEquals("123456", stored("xiaoming", "password"));
    }

    @Test
    public void networkErrorIsShown() {
        ForgetPwdActivity forget = screen();
        type(forget, R.id.edit_phone_email, "13800000001");
        // The server is stopped after the field is filled, so the form checks pass and only the
        // request fails, giving the network toast.
        server.stop();
        assertEquals("网络异常，请稍后重试", toastOfClick(forget, R.id.btn_get_code));
    }
}
