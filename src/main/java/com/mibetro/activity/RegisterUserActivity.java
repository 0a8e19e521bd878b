/*
 * Registers a new account. attemptRegister checks the form fields in a fixed order and stops at
 * the first failure with a toast. Only when every check passes does it show the progress overlay
 * and post the username, contact value and password. The server's status and error codes decide
 * whether the screen closes or which error toast appears, and both callbacks hide the overlay
 * first so the form can be used again. The login link and the Back key just finish this screen,
 * while the agreement link opens ServiceAgreementActivity.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.RegisterBean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：用户注册
 */
public class RegisterUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds either a phone number or an email address; either form passes the first check, and the
     * value is always sent under the email parameter.
     */
    private EditText emailEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText ensurePasswordEdit;
    private TextView loginLink;
    private Button registerButton;
    private TextView agreementLink;
    /**
     * Visible only from the moment the request is sent until one of its two callbacks runs.
     */
    LinearLayout progressLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        initTitleBar("注册");
        loginLink = (TextView) findViewById(R.id.tv_return_login);
        emailEdit = (EditText) findViewById(R.id.email);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        ensurePasswordEdit = (EditText) findViewById(R.id.ensure_password);
        registerButton = (Button) findViewById(R.id.register);
        agreementLink = (TextView) findViewById(R.id.tv_service_agreement);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);

        //消费触摸事件，防止遮罩层之下再次收到点击事件
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ensurePasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        registerButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                attemptRegister();
                break;
            case R.id.tv_return_login:
                finish();
                break;
            case R.id.tv_service_agreement:
                Intent intent = new Intent(RegisterUserActivity.this, ServiceAgreementActivity.class);
                startActivity(intent);
                break;
        }
    }
    //检测注册时的用户名、密码、邮箱的合法性

    public void attemptRegister() {
        // Check for a valid cellphone number or email address.
        if (!(isValidPhone(emailEdit.getText().toString())) && !(isValidEmail(emailEdit.getText().toString()))) {
            // The contact value is rejected only when it fails both the phone check and the email
            // check.
            Toast.makeText(this, "手机或邮箱格式不正确", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(usernameEdit.getText())) {
            Toast.makeText(this, "名称不能为空", Toast.LENGTH_LONG).show();
        } else if (usernameEdit.length() > 25) {
            // The length is counted on the raw text, spaces included, while the submitted name is
            // trimmed, so 25 visible characters plus one trailing space (26) is rejected.
            Toast.makeText(this, "名称格式过长", Toast.LENGTH_LONG).show();
        } else if (passwordEdit.getText().toString().trim().length() < 6 || passwordEdit.getText().toString().trim().length() > 18) {
            // Both bounds apply after trimming: "  abc12  " counts as 5 characters and is
            // rejected, while a 6-character password padded with spaces passes and is sent
            // trimmed.
            Toast.makeText(this, "密码长度应在6-18位", Toast.LENGTH_LONG).show();
        } else if (!passwordEdit.getText().toString().trim().equals(ensurePasswordEdit.getText().toString().trim())) {
            // The confirmation is also compared after trimming, so two entries that differ only in
            // surrounding spaces count as equal.
            Toast.makeText(this, "密码不相同", Toast.LENGTH_LONG).show();
        }else {
            // Reached only when every check above passed; the overlay stays up until a callback
            // hides it.
            progressLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("username", usernameEdit.getText().toString().trim());
            params.put("email", emailEdit.getText().toString().trim());
            params.put("password", passwordEdit.getText().toString().trim());
            sendPostRequest("http://open.app.example/android/register", params, new MyJsonCallBack<RegisterBean>() {

                @Override
                public void onSuccess(RegisterBean registerBean) {
                    progressLayout.setVisibility(View.GONE);
                    // Status 1 closes the screen. Status 0 with error 2, 3 or 4 names the
                    // duplicate field (username, email or phone), and any other combination falls
                    // through to the generic failure toast.
                    int status = Integer.valueOf(registerBean.getStatus());
                    if (status == 1) {
                        Toast.makeText(RegisterUserActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (status == 0 && Integer.valueOf(registerBean.getError()) == 2) {
                        Toast.makeText(RegisterUserActivity.this, "用户名已存在", Toast.LENGTH_LONG).show();
                    } else if (status == 0 && Integer.valueOf(registerBean.getError()) == 3) {
                        Toast.makeText(RegisterUserActivity.this, "email已存在", Toast.LENGTH_LONG).show();
                    } else if (status == 0 && Integer.valueOf(registerBean.getError()) == 4) {
                        Toast.makeText(RegisterUserActivity.this, "phone已存在", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterUserActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(RegisterUserActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed, and it just closes the screen like the login
        // link; every other key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
