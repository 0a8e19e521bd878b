/*
 * Resets a forgotten password in two steps: request a code for a phone number or email, then
 * submit a new password. requestCode posts the address with tid 1 for a phone or 2 for an email
 * and parses the plain-text reply into verifyCode and userId. The ensure button compares the typed
 * code against verifyCode on the device. If the two passwords match, submitNewPassword posts
 * userId and the new password. Both requests add a token from MD5Utils.generateHourlyToken, and
 * the second step relies on a prior successful code request.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.ForgetpwdBean;
import com.mibetro.utils.CountDownTimerUtils;
import com.mibetro.utils.MD5Utils;

import okhttp3.Call;
import okhttp3.Response;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneOrEmailInput;
    Button getCodeButton;
    private EditText codeInput;
    private EditText firstPwdInput;
    private EditText finalPwdInput;
    private Button ensureButton;

    LinearLayout progressLayout;

    /**
     * Filled only by a successful code reply. Until then verifyCode is null, so the code check in
     * onClick rejects any input, because String.equals(null) is false.
     */
    String verifyCode;
    String userId;

    /**
     * The comma-split reply from the code request; only its first two elements (phone) or last two
     * (email) are read.
     */
    String[] responseParts;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    public void initViews() {
        initTitleBar("忘记密码");
        phoneOrEmailInput = (EditText) findViewById(R.id.edit_phone_email);
        codeInput = (EditText) findViewById(R.id.code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        firstPwdInput = (EditText) findViewById(R.id.first_pwd);
        finalPwdInput = (EditText) findViewById(R.id.final_pwd);
        ensureButton = (Button) findViewById(R.id.ensure);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);
        // Consumes every touch on the overlay, so the form cannot be used while a request is
        // running.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Shows both password fields as masked characters.
        firstPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        finalPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ensureButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The empty case is checked first so it gets its own toast; text that passes
                // neither the phone nor the email check gets the format-error toast.
                if (TextUtils.isEmpty(phoneOrEmailInput.getText())) {
                    Toast.makeText(this, "手机号/邮箱不能为空", Toast.LENGTH_LONG).show();
                } else if (isValidPhone(phoneOrEmailInput.getText().toString()) || isValidEmail(phoneOrEmailInput.getText().toString())) {
                    requestCode();
                } else {
                    Toast.makeText(this, "手机号/邮箱格式错误", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ensure:
                // The code is checked before the passwords and compared untrimmed, so a trailing
                // space makes a correct code fail.
                if (!codeInput.getText().toString().equals(verifyCode)) {
                    Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(firstPwdInput.getText().toString().trim()) && TextUtils.isEmpty(finalPwdInput.getText().toString().trim())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (!finalPwdInput.getText().toString().trim().equals(firstPwdInput.getText().toString().trim())) {
                    Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
                } else {
                    submitNewPassword();
                }
                break;
        }
    }

    private void requestCode() {
        // Phone is tested before email, so input accepted by both checks is sent as tid 1.
        if (isValidPhone(phoneOrEmailInput.getText().toString())) {
            RequestParams params = new RequestParams();
            params.put("tid", "1");
            // Concatenating with "" turns the Editable into its untrimmed string.
            params.put("ukey", "" + phoneOrEmailInput.getText());
            params.put("skey", MD5Utils.generateHourlyToken());
            sendPostRequest("http://open.app.example/android/sendsoe", params, new MyJsonCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    // A reply starting with "{" is treated as the address-not-found case; anything
                    // else is read as a comma list.
                    if (s.startsWith("{")) {
                        Toast.makeText(ForgetPwdActivity.this, "手机或邮箱不存在", Toast.LENGTH_LONG).show();
                    } else {
                        //开始计时
                        new CountDownTimerUtils(getCodeButton, 60000L, 1000L).start();
                        // For a phone, the code is the first element and the user id the second;
                        // for example "123456,42" gives verifyCode "123456" and userId "42".
                        responseParts =s.split(",");
                        verifyCode = responseParts[0];
                        userId = responseParts[1];
                    }
                }
                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(ForgetPwdActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (isValidEmail(phoneOrEmailInput.getText().toString())) {

            RequestParams params = new RequestParams();
            params.put("tid", "2");
            params.put("ukey", "" + phoneOrEmailInput.getText());
            params.put("skey", MD5Utils.generateHourlyToken());
            sendPostRequest("http://open.app.example/android/sendsoe", params, new MyJsonCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    if (s.startsWith("{")) {
                        Toast.makeText(ForgetPwdActivity.this, "手机或邮箱不存在", Toast.LENGTH_LONG).show();
                    } else {
                        //开始计时
                        new CountDownTimerUtils(getCodeButton, 60000L, 1000L).start();
                        responseParts =s.split(",");
                        // For an email, the last two elements are used, so leading fields are
                        // ignored; for example "x,123456,42" still yields "123456" and "42".
                        verifyCode = responseParts[responseParts.length-2];
                        userId = responseParts[responseParts.length-1];
                    }
                }
                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(ForgetPwdActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void submitNewPassword() {
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        // The untrimmed text of the second password field is sent; trimming applies only to the
        // checks in onClick.
        params.put("pwd", "" + finalPwdInput.getText());
        params.put("skey", MD5Utils.generateHourlyToken());
        sendPostRequest("http://open.app.example/android/forgetpwd", params, new MyJsonCallBack<ForgetpwdBean>() {
            @Override
            public void onSuccess(ForgetpwdBean forgetpwdBean) {
                // The overlay is hidden before the status is read, so it clears for every
                // successful reply.
                progressLayout.setVisibility(View.GONE);

                // Status 1 closes the screen and status 0 reports an unknown user; any other
                // number only hides the overlay and shows no message.
                if (Integer.valueOf(forgetpwdBean.getStatus()) == 1) {
                    Toast.makeText(ForgetPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    ForgetPwdActivity.this.finish();
                } else if (Integer.valueOf(forgetpwdBean.getStatus()) == 0) {
                    Toast.makeText(ForgetPwdActivity.this, "用户不存在", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(ForgetPwdActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
