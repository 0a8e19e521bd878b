/*
 * Verifies the phone number passed in by the caller in two round trips. requestCode asks the
 * server to send a code and keeps the first comma-separated field of the reply as expectedCode.
 * The authenticate button compares the typed code with that value, and only on a match does
 * requestAuthentication post the user id. On success the verified flag is stored through SpUtils,
 * and result 101 with extra isver=1 goes back to the caller, so requestCode must succeed before
 * authentication can pass.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.utils.CountDownTimerUtils;
import com.mibetro.utils.SpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PhoneAuthenticateActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    Button getCodeButton;
    private Button authenticateButton;

    private String phone;
    private int uid;
    String[] codeParts;
    /**
     * Stays null until requestCode succeeds; because equals(null) is false, every typed code is
     * refused before a reply has arrived.
     */
    String expectedCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_authenticate);
        initViews();
        phone = getIntent().getStringExtra("phone");
        // uid falls back to 0 when the launching intent carries no such extra, and that value is
        // what requestAuthentication sends.
        uid = getIntent().getIntExtra("uid", 0);
        phoneEdit.setText(phone);
        // The field is made non-focusable because requestCode sends whatever it holds, so the code
        // goes to the number the caller passed.
        phoneEdit.setFocusable(false);
    }

    private void initViews() {
        initTitleBar("手机号认证");
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        codeEdit = (EditText) findViewById(R.id.code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        authenticateButton = (Button) findViewById(R.id.btn_authenticate);
        getCodeButton.setOnClickListener(this);
        authenticateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                requestCode();
                break;
            case R.id.btn_authenticate:
                if (!codeEdit.getText().toString().equals(expectedCode)) {
                    Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
                } else requestAuthentication();
                break;
        }
    }

    private void requestCode() {
        RequestParams params = new RequestParams();
        params.put("tid", 1 + "");
        params.put("ukey", phoneEdit.getText() + "");
        sendPostRequest("http://open.app.example/android/sendsoe", params, new MyJsonCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("TAG", s);
                //倒计时60秒
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(getCodeButton, 60000,1000);
                // The countdown is created and started only inside onSuccess, so a failed request
                // leaves the button as it was.
                countDownTimerUtils.start();
                // Example: a reply of "4821,abc" gives codeParts {"4821", "abc"} and expectedCode
                // "4821"; a reply with no comma is kept whole as the code.
                codeParts = s.split(",");
                expectedCode = codeParts[0];
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(PhoneAuthenticateActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestAuthentication() {
        RequestParams params = new RequestParams();
        params.put("uid", uid + "");
        sendPostRequest("http://open.app.example/android/phoneaccess", params, new MyJsonCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("TAG", s);
                Toast.makeText(PhoneAuthenticateActivity.this, "认证完成", Toast.LENGTH_LONG).show();
                // The flag is written before finishing, so later readers of SpUtils see it even if
                // the caller ignores the result. setResult hands the intent back to whichever
                // activity started this one for a result, and the class named in it does not route
                // it.
                SpUtils.setIsVer(PhoneAuthenticateActivity.this, 1);
                Intent intent = new Intent(PhoneAuthenticateActivity.this, MyInfoActivity.class);
                intent.putExtra("isver", 1);
                setResult(101, intent );
                finish();
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(PhoneAuthenticateActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
