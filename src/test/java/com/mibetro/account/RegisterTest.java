/*
 * Drives the registration form. form fills a phone or e-mail key, the username, the password and
 * its confirmation on a fresh screen, and toastFor returns the toast of the register tap. The
 * tests cover success (the account is stored and the screen finishes), each local check, the
 * server's refusals for a taken name, e-mail or phone, and a network failure.
 */
package com.mibetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.R;
import com.mibetro.activity.RegisterUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AccountTestBase {

    private RegisterUserActivity form(String key, String name, String pwd, String again) {
        RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        type(register, R.id.email, key);
        type(register, R.id.username, name);
        type(register, R.id.password, pwd);
        type(register, R.id.ensure_password, again);
        return register;
    }

    private String toastFor(String key, String name, String pwd, String again) {
        return toastOfClick(form(key, name, pwd, again), R.id.register);
    }

    @Test
    public void registerCreatesTheAccountAndCloses() {
        RegisterUserActivity register = form("xiaobai@mail.test", "xiaobai", "abcdef", "abcdef");
        assertEquals("注册成功", toastOfClick(register, R.id.register));
        assertTrue(register.isFinishing());
        assertEquals("abcdef", stored("xiaobai", "password"));
        assertEquals("xiaobai@mail.test", stored("xiaobai", "email"));
    }

    @Test
    public void formChecksStopBadFields() {
        // "12345" is neither a phone nor an e-mail, so the key check refuses it first.
        assertEquals("手机或邮箱格式不正确", toastFor("12345", "xiaobai", "abcdef", "abcdef"));
        assertEquals("名称不能为空", toastFor("13600000009", "", "abcdef", "abcdef"));
        // A 26-character name is refused as too long.
        assertEquals("名称格式过长", toastFor("13600000009", "x".repeat(26), "abcdef", "abcdef"));
        // A three-character password is outside the allowed length.
        assertEquals("密码长度应在6-18位", toastFor("13600000009", "xiaobai", "abc", "abc"));
        assertEquals("密码不相同", toastFor("13600000009", "xiaobai", "abcdef", "abcdeg"));
        // None of the refused forms created an account.
        assertNull(stored("xiaobai", "id"));
    }

    @Test
    public void takenNameEmailPhoneAndNetworkErrorAreShown() {
        // In each case only one field is taken and the others are free, so each refusal names that
        // single field.
        assertEquals("用户名已存在", toastFor("13600000009", "xiaoming", "abcdef", "abcdef"));
        assertEquals("email已存在", toastFor("xiaoli@mail.test", "xiaobai", "abcdef", "abcdef"));
        assertEquals("phone已存在", toastFor("13800000001", "xiaobai", "abcdef", "abcdef"));
        // The server is stopped with a form that would otherwise pass, so the only failure is the
        // network one.
        server.stop();
        assertEquals("网络异常，请稍后重试", toastFor("13600000009", "xiaobai", "abcdef", "abcdef"));
    }
}
