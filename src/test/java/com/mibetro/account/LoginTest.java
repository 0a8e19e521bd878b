/*
 * Drives the login screen and the binding of third-party logins. loginToast opens a fresh screen
 * for each call, types the account and password and returns the toast of the login tap. A
 * successful login is checked by the activity it starts and by the user id and token SpUtils keeps
 * in the context. The QQ test follows the whole path: an unbound login opens the binding screen
 * with type and openid extras, binding creates an account and opens main, and a second QQ login
 * goes straight to main.
 */
package com.mibetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mibetro.R;
import com.mibetro.activity.LoginActivity;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.UserBindActivity;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AccountTestBase {

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String loginToast(String account, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.ukey, account);
        type(login, R.id.pwd, password);
        return toastOfClick(login, R.id.btn_login);
    }

    @Test
    public void accountLoginKeepsTheLoginAndOpensMain() {
        LoginActivity login = loginScreen();
        type(login, R.id.ukey, "xiaoming");
        type(login, R.id.pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted(login)));
        // The login keeps the server's id for the account and the very token the server holds for
        // that user.
        assertEquals("1", SpUtils.getUserId(context()));
        assertEquals(stored("xiaoming", "token"), SpUtils.getToken(context()));
    }

    @Test
    public void formChecksStopEmptyFields() {
        // A username of one space counts as empty.
        assertEquals("请输入账户名称", loginToast(" ", "123456"));
        assertEquals("请输入账户密码", loginToast("xiaoming", ""));
        // The saved user id stays the empty string, so a refused form saves nothing.
        assertEquals("", SpUtils.getUserId(context()));
    }

    @Test
    public void refusalsAndNetworkErrorAreShown() {
        assertEquals("密码不正确", loginToast("xiaoming", "654321"));
        assertEquals("用户名不存在", loginToast("nobody", "123456"));
        assertEquals("用户未激活", loginToast("laowang", "123456"));
        // With the server stopped, the same credentials that succeed elsewhere now give the
        // network toast.
        server.stop();
        assertEquals("网络异常，请稍后重试", loginToast("xiaoming", "123456"));
        assertEquals("", SpUtils.getUserId(context()));
    }

    @Test
    public void unboundQqLoginBindsANewAccountThenLogsStraightIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.iv_qq_login).performClick();
        // nextStarted passes over intents without a component, so this is the binding screen's
        // intent.
        Intent bind = nextStarted(login);
        assertEquals(UserBindActivity.class.getName(), className(bind));
        assertEquals("qq", bind.getStringExtra("type"));

        // The binding screen gets that same intent, with the type and openid extras the login put
        // in it.
        UserBindActivity binding = Robolectric.buildActivity(UserBindActivity.class, bind).setup().get();
        type(binding, R.id.username, "xiaobai");
        type(binding, R.id.email, "xiaobai@mail.test");
        binding.findViewById(R.id.bind).performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted(binding)));
        assertEquals(stored("xiaobai", "id"), SpUtils.getUserId(context()));
        // The openid from the login is stored in the new account's qq field, which is what lets
        // the next QQ login succeed without binding.
        assertEquals(bind.getStringExtra("openid"), stored("xiaobai", "qq"));

        // Clearing the saved id signs out locally, so the next QQ login has to go through the
        // server again.
        SpUtils.saveUserId(context(), null);
        login = loginScreen();
        login.findViewById(R.id.iv_qq_login).performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted(login)));
        assertEquals(stored("xiaobai", "id"), SpUtils.getUserId(context()));

        // Only the type extra is checked for the weibo button.
        login.findViewById(R.id.iv_sina_login).performClick();
        assertEquals("weibo", nextStarted(login).getStringExtra("type"));
    }

    @Test
    public void bindingRefusalsAreShown() {
        // The binding intent is built by hand, so the refusals are tested without going through a
        // login.
        Intent bind = new Intent(context(), UserBindActivity.class).putExtra("type", "qq").putExtra("openid", "qq-new");
        UserBindActivity binding = Robolectric.buildActivity(UserBindActivity.class, bind).setup().get();
        type(binding, R.id.username, "xiaobai");
        // An e-mail with no part after the dot-free domain is refused by the format check before
        // any uniqueness check.
        type(binding, R.id.email, "xiaobai@mail");
        assertEquals("邮箱格式错误", toastOfClick(binding, R.id.bind));
        type(binding, R.id.email, "xiaoli@mail.test");
        // The format is now valid, but the e-mail belongs to another account.
        assertEquals("邮箱已存在", toastOfClick(binding, R.id.bind));
        type(binding, R.id.username, "xiaohong");
        type(binding, R.id.email, "xiaobai@mail.test");
        // The name is taken, while the e-mail is free again.
        assertEquals("用户名已存在", toastOfClick(binding, R.id.bind));
        // No account was created by any of the refused attempts.
        assertNull(stored("xiaobai", "id"));
    }
}
