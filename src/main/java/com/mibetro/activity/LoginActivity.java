/*
 * Signs a user in with an account and password, or through QQ or Sina Weibo authorization. On
 * success it stores the returned user id and token with SpUtils and opens MainActivity. onCreate
 * gets the UMShareAPI instance before initView wires the views. onClick either validates the form
 * and calls login, or starts doOauthVerify with a platform-specific listener. That listener's
 * onComplete stores the third-party id in a field and then calls loginByQq or loginByWeibo. Each
 * request shows progressLayout first, and its success and error callbacks hide it again;
 * onActivityResult must forward to the share API for the authorization listeners to be called.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.AccessBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.SpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/***
 * 登录页面
 *
  */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG ="LoginActivity";
    private ImageView qqLoginView;
    private ImageView sinaLoginView;

    private Button loginButton;
    private TextView registerLink;
    private TextView forgetPwdLink;

    private EditText accountInput;
    private EditText passwordInput;

    /**
     * Progress overlay shown before each request and set to GONE in both callbacks; while visible,
     * its touch listener consumes every event on it.
     */
    LinearLayout progressLayout;
    private long lastClickTime=0;

    /**
     * Assigned in onCreate before initView attaches the click handlers, so doOauthVerify and
     * onActivityResult always run against a non-null instance.
     */
    private UMShareAPI shareApi = null;
    /**
     * Written by qqAuthListener just before loginByQq reads it, and reused as the openid extra
     * when the QQ identity still has to be bound to an account.
     */
    String qqOpenId;
    /**
     * Written by weiboAuthListener just before loginByWeibo sends it under the openid key, and
     * reused for the bind screen.
     */
    String weiboUid;
    /**
     * Parsed status of the last third-party access response: 1 means signed in, and 0 is read
     * together with an error code.
     */
    int accessStatus;
    /**
     * Data part of the last password login response; a null value is how a refused login is
     * recognised.
     */
    UserInfoBean.DataBean userInfo;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        shareApi = UMShareAPI.get(this);
        initView();
    }

    private void initView() {
        initTitleBar(getString(R.string.login));

        qqLoginView = (ImageView)findViewById(R.id.iv_qq_login);
        sinaLoginView = (ImageView)findViewById(R.id.iv_sina_login);
        loginButton = (Button)findViewById(R.id.btn_login);
        registerLink = (TextView)findViewById(R.id.tv_registr_user);
        accountInput = (EditText)findViewById(R.id.ukey);
        passwordInput = (EditText)findViewById(R.id.pwd);
        forgetPwdLink = (TextView)findViewById(R.id.forget_pwd);
        progressLayout= (LinearLayout) findViewById(R.id.ll_progress_in);
        // Swallow touches while the progress overlay is shown
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        forgetPwdLink.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        // Masks the typed password characters in code, whatever the layout declares for this
        // field.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // The two social buttons only start authorization; the server request is sent later from
        // the matching listener's onComplete.
        switch (v.getId()){
            case R.id.iv_qq_login:
                // The platform variable is declared in this case and reassigned in the Sina case,
                // which compiles because all switch cases share one scope.
                SHARE_MEDIA platform = SHARE_MEDIA.QQ;
                shareApi.doOauthVerify(this, platform, qqAuthListener);
                break;
            case R.id.iv_sina_login:
                platform = SHARE_MEDIA.SINA;
                shareApi.doOauthVerify(this, platform, weiboAuthListener);
                break;
            case R.id.btn_login:
                // Emptiness is tested after trimming, so whitespace-only input is rejected, but
                // login sends the untrimmed text; for example " ab " passes and is sent with its
                // spaces.
                if (accountInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输入账户名称", Toast.LENGTH_LONG).show();
                } else if (passwordInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输入账户密码", Toast.LENGTH_LONG).show();
                } else {
                    hideKeyboard();
                    login();
                }
                break;
            case R.id.tv_registr_user:
                Intent registIntent = new Intent(this, RegisterUserActivity.class);
                startActivity(registIntent);
                break;
            case R.id.forget_pwd:
                Intent forgetIntent = new Intent(this, ForgetPwdActivity.class);
                startActivity(forgetIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI finish the authorization screen it launched;
        // without it the QQ and Weibo listeners would never receive their callbacks.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登录
     */
    public void login() {
        // Shown before building the request so the overlay blocks repeated taps until a callback
        // hides it.
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams();
        // Concatenating with "" turns the Editable into a String; the password is sent as typed,
        // not hashed here.
        params.put("ukey", "" + accountInput.getText());
        params.put("pwd", "" + passwordInput.getText());
        // Every request in this activity carries an skey value produced by
        // MD5Utils.generateHourlyToken.
        params.put("skey", MD5Utils.generateHourlyToken());
        sendPostRequest( "http://open.app.example/android/login", params, new MyJsonCallBack<UserInfoBean>() {

            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                progressLayout.setVisibility(View.GONE);
                // A non-null data object is the only success test; status and error are consulted
                // only when it is null.
                userInfo = userInfoBean.getData();
                if (userInfo != null) {
                    // The id is stored as a string, and MainActivity treats an empty stored id as
                    // logged out, so this save is what unlocks its draft tabs.
                    SpUtils.saveUserId(LoginActivity.this,userInfo.getId() + "");
                    SpUtils.saveToken(LoginActivity.this,userInfo.getToken());
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                } else {
                    // With status 0 the error code picks the message: 2 account name not found, 3
                    // wrong password, 4 account not activated; any other combination shows a
                    // generic login failure.
                    if(Integer.valueOf(userInfoBean.getStatus()) == 0 && Integer.valueOf(userInfoBean.getError()) == 2){
                        Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_LONG).show();
                    } else if(Integer.valueOf(userInfoBean.getStatus()) == 0 && Integer.valueOf(userInfoBean.getError()) == 3){
                        Toast.makeText(LoginActivity.this, "密码不正确", Toast.LENGTH_LONG).show();
                    } else if(Integer.valueOf(userInfoBean.getStatus()) == 0 && Integer.valueOf(userInfoBean.getError()) == 4){
                        Toast.makeText(LoginActivity.this, "用户未激活", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // The base callback runs first, then the overlay is hidden and a network-error,
                // try-later message is shown.
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the QQ authorization result and reads the openid entry of the returned map. A null
     * map is ignored, and the error and cancel paths only show a toast, because no overlay was
     * shown before authorization.
     */
    private UMAuthListener qqAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                // Only the key names of the returned map are logged, under the literal tag "TAG"
                // rather than the TAG constant.
                Log.d("TAG", data.keySet().toString());
                qqOpenId = data.get("openid").toString();
                loginByQq();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Works like the QQ listener, except it reads the uid entry and calls loginByWeibo.
     */
    private UMAuthListener weiboAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                Log.d("TAG", data.keySet().toString());
                weiboUid = data.get("uid").toString();
                loginByWeibo();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Requires qqOpenId to have been set by qqAuthListener; sends it to the access endpoint with
     * type qq.
     */
    public void loginByQq(){
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams  params=new RequestParams();
        params.put("type","qq");
        params.put("openid",qqOpenId);
        params.put("skey",MD5Utils.generateHourlyToken());
        sendPostRequest("http://open.app.example/android/access",params, new MyJsonCallBack<AccessBean>() {
            @Override
            public void onSuccess(AccessBean accessBean) {
                progressLayout.setVisibility(View.GONE);
                // Outcomes: status 1 saves id and token and opens MainActivity; status 0 with
                // error 2 reports the user as disabled; status 0 with error 3 opens the bind
                // screen; any other combination only hides the overlay.
                accessStatus= Integer.valueOf(accessBean.getStatus());
                if(accessStatus==1){
                    SpUtils.saveUserId(LoginActivity.this,accessBean.getData().getId()+"");
                    SpUtils.saveToken(LoginActivity.this,accessBean.getData().getToken());
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                }else if(accessStatus==0&&Integer.valueOf(accessBean.getError())==2){
                    Toast.makeText(LoginActivity.this,"用户被禁用", Toast.LENGTH_LONG).show();
                }else if(accessStatus==0&&Integer.valueOf(accessBean.getError())==3){
                    // The openid and type extras let UserBindActivity link this QQ identity to an
                    // account.
                    Intent intent = new Intent(LoginActivity.this,UserBindActivity.class);
                    intent.putExtra("openid",qqOpenId);
                    intent.putExtra("type","qq");
                    LoginActivity.this.startActivity(intent);
                }
            }
            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as loginByQq for Weibo: the uid goes out under the openid key with type weibo, and the
     * response codes are handled identically.
     */
    public void loginByWeibo(){
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams();
        params.put("type","weibo");
        params.put("openid",weiboUid);
        params.put("skey",MD5Utils.generateHourlyToken());
        sendPostRequest("http://open.app.example/android/access",params, new MyJsonCallBack<AccessBean>() {
            @Override
            public void onSuccess(AccessBean accessBean) {
                progressLayout.setVisibility(View.GONE);
                accessStatus= Integer.valueOf(accessBean.getStatus());
                if(accessStatus==1){
                    SpUtils.saveUserId(LoginActivity.this,accessBean.getData().getId()+"");
                    SpUtils.saveToken(LoginActivity.this,accessBean.getData().getToken());
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                }else if(accessStatus==0&&Integer.valueOf(accessBean.getError())==2){
                    Toast.makeText(LoginActivity.this,"用户被禁用",Toast.LENGTH_LONG).show();
                }else if(accessStatus==0&&Integer.valueOf(accessBean.getError())==3){
                    // The uid again travels under the openid extra name, matching the key used in
                    // the request.
                    Intent intent = new Intent(LoginActivity.this,UserBindActivity.class);
                    intent.putExtra("openid",weiboUid);
                    intent.putExtra("type","weibo");
                    LoginActivity.this.startActivity(intent);
                }
            }
            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
