/*
 * Collects a username and email to bind a social login to an account. onCreate inflates the
 * layout, wires the views, and reads openid and type from the launching Intent. A tap on the bind
 * button checks the email format and only then calls submitBind, which posts all four fields and
 * shows a blocking progress overlay until the reply arrives. On status 1 the returned user id and
 * token are saved through SpUtils and MainActivity is started. Status 0 with error 2, 3 or 4 shows
 * a toast naming the conflicting field, and a network error hides the overlay and shows a retry
 * message.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.mibetro.model.SocaccessBean;
import com.mibetro.utils.SpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户绑定页面点击bind按钮的时候，一般是有网络请求的，所以显示进度条
 */
public class UserBindActivity extends BaseActivity {

    /**
     * Overlay shown while the request is in flight.
     */
    LinearLayout progressLayout;
    EditText emailInput;
    /**
     * Both type and openid come from Intent extras and are sent as they are. Either one is null if
     * the caller left it out.
     */
    private String type;
    private String openid;

    private EditText usernameInput;
    private Button bindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind);
        initViews();
        // 取出需要提交的openid和type
        openid=getIntent().getStringExtra("openid");
        type=getIntent().getStringExtra("type");
    }

    private void initViews(){
        initTitleBar("用户绑定");
        usernameInput= (EditText) findViewById(R.id.username);
        emailInput= (EditText) findViewById(R.id.email);
        bindButton= (Button) findViewById(R.id.bind);
        progressLayout= (LinearLayout) findViewById(R.id.ll_progress_in);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so while the overlay is visible the form
                // underneath cannot be tapped again to send a second request.
                return true;
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is checked here; the username goes to the server as typed, even
                // if empty.
                if(!isValidEmail(emailInput.getText().toString())){
                    Toast.makeText(UserBindActivity.this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // 否则都是有网络请求的，所以显示进度条
                    submitBind();
                }
            }
        });
    }
    public void submitBind(){
        // Shown before the request is built. Both onSuccess and onError hide it again.
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams();
        // 需要提交的四个字段，type, username, email,openid
        params.put("type",type);
        params.put("username",usernameInput.getText().toString());
        params.put("email",emailInput.getText().toString());
        params.put("openid",openid);
        sendPostRequest("http://open.funapp.example/android/socaccess", params, new MyJsonCallBack<SocaccessBean>() {
            @Override
            public void onSuccess(SocaccessBean socaccessBean) {
                progressLayout.setVisibility(View.GONE);
                String status=socaccessBean.getStatus();
                String error=socaccessBean.getError();
                // status and error arrive as strings and are parsed in each branch. For example,
                // status "0" with error "3" reaches the username-exists toast. Any other
                // combination hides the overlay and shows nothing.
                if(Integer.valueOf(status)==1){
                    // 成功后将uid和token保存到本地
                        SpUtils.saveUserId(UserBindActivity.this,""+socaccessBean.getData().getId());
                        SpUtils.saveToken(UserBindActivity.this, socaccessBean.getData().getToken());
                        Intent intent=new Intent(UserBindActivity.this,MainActivity.class);
                        // This activity is not finished here, so it stays on the back stack behind
                        // MainActivity.
                        startActivity(intent);
                }else if(Integer.valueOf(status)==0&&Integer.valueOf(error)==2){
                    Toast.makeText(UserBindActivity.this, "邮箱已存在", Toast.LENGTH_SHORT).show();
                }else if(Integer.valueOf(status)==0&&Integer.valueOf(error)==3){
                    Toast.makeText(UserBindActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
                }else if(Integer.valueOf(status)==0&&Integer.valueOf(error)==4){
                    Toast.makeText(UserBindActivity.this, "openid已存在", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(UserBindActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
