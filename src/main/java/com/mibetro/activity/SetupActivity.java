/*
 * Shows the settings list and adapts it to the login state stored through SpUtils: with no user
 * id, the password and logout entries are hidden. The cache label is the formatted sum of two
 * fixed folders under the app's private data directory, and clearing the cache deletes both and
 * measures them again. Changing the password goes through a dialog whose input views are kept in
 * instance fields and later read by submitPasswordChange. Logout posts the id and token and then
 * clears both locally, and the feedback, notice and about entries open their own activities.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.model.ResetpwdBean;
import com.mibetro.utils.DataCleanUtils;
import com.mibetro.utils.SpUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：设置界面
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout modifyPasswordItem;
    private RelativeLayout clearCacheItem;
    private TextView cacheSizeText;
    private RelativeLayout adviceFeedbackItem;
    private RelativeLayout noticeItem;
    private RelativeLayout aboutUsItem;
    private Button logoutButton;
    /**
     * A single overlay shared by submitPasswordChange and logout; each hides it first thing in
     * either callback.
     */
    LinearLayout progressLayout;

    /**
     * The dialog and its input views are reassigned every time the password dialog opens.
     * submitPasswordChange reads oldPwdText and newPwdText, so it can only run after
     * showModifyPasswordDialog has filled them.
     */
    NiftyDialogBuilder dialog;
    AutoCompleteTextView oldPwdText;
    AutoCompleteTextView newPwdText;
    ImageView hideNewPwdIcon;
    AutoCompleteTextView confirmPwdText;
    ImageView hideConfirmPwdIcon;
    public EffectsType dialogEffect;

    private View divider;
    /**
     * These flags track whether the new and confirm fields show plain text, and they are reset to
     * false whenever the dialog opens to match the masked state set there.
     */
    boolean passwordVisible = false;
    boolean confirmVisible = false;

    private File modelDir;
    private File glideCacheDir;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // Both folders must be set before initViews, because initViews calls getCacheSize, which
        // measures them.
        modelDir = new File("/data/data/com.mibetro/model/");
        glideCacheDir = new File("/data/data/com.mibetro/cache/glide/");
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.setup));
        divider = findViewById(R.id.view_line);
        modifyPasswordItem = (RelativeLayout) findViewById(R.id.rl_modify_password);
        clearCacheItem = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache);
        cacheSizeText.setText(getCacheSize());
        adviceFeedbackItem = (RelativeLayout) findViewById(R.id.rl_advice_feedback);
        noticeItem = (RelativeLayout) findViewById(R.id.rl_notice);
        aboutUsItem = (RelativeLayout) findViewById(R.id.rl_about_us);
        logoutButton = (Button) findViewById(R.id.btn_login_out);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);

        //通过空实现，防止遮罩层之下再次收到点击事件
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        modifyPasswordItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        adviceFeedbackItem.setOnClickListener(this);
        noticeItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        //用户未登录时无法修改密码，也无法退出登录
        String uid=SpUtils.getUserId(this);

        if (TextUtils.isEmpty(uid)) {//用户未登录
            modifyPasswordItem.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {//用户已经登录
            // Visibility is chosen once here, since initViews runs only from onCreate, and is not
            // refreshed if the login state changes while this screen stays open.
            modifyPasswordItem.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }


    //获取缓存大小
    private String getCacheSize() {
        // This initial value is returned when measuring throws, so the label then shows no size.
        String cacheSize = "";
        try {
            //模型文件和图片缓存的总和
            cacheSize = DataCleanUtils.getFormatSize(DataCleanUtils.getFolderSize(modelDir) + DataCleanUtils.getFolderSize(glideCacheDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    //清除缓存
    private void clearCache() {
        DataCleanUtils.deleteFolderFile(modelDir);
        DataCleanUtils.deleteFolderFile(glideCacheDir);
        // The label is measured again from disk rather than cleared, so it reports whatever the
        // two deletions left behind.
        cacheSizeText.setText(getCacheSize());
        Toast.makeText(SetupActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_password:
                // The login state is read again at click time rather than relying on the
                // visibility set in initViews.
                String uid=SpUtils.getUserId(this);
                if (TextUtils.isEmpty(uid)) {
                    Toast.makeText(this, "您未登录", Toast.LENGTH_LONG).show();
                } else
                showModifyPasswordDialog();
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
            case R.id.rl_advice_feedback:
                Intent intentFeedBack = new Intent(this, FeedBackActivity.class);
                startActivity(intentFeedBack);
                break;
            case R.id.rl_notice:
                Intent intentNotice = new Intent(this, NoticeActivity.class);
                startActivity(intentNotice);
                break;
            case R.id.rl_about_us:
                Intent intentAbout = new Intent(this, AboutUsActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.btn_login_out:
                logout();
                break;
        }
    }

    //弹出修改密码的对话框
    private void showModifyPasswordDialog() {
        // The builder is configured and shown first, and the input views are looked up from the
        // dialog after show(). The Save listener reads them only when clicked, and by then they
        // are assigned.
        dialog = NiftyDialogBuilder.getInstance(this);
        dialogEffect = EffectsType.SlideBottom;
        dialog.withTitle("修改密码")
                .withTitleColor("#ffffff")
                .withDividerColor("#ff8000")
                .withMessageColor("#ffffff")
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(dialogEffect)
                .withButton1Text("保存")
                .withButton2Text("取消")
                .setCustomView(R.layout.layout_dialog_pwd, this)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks stop at the first failure: the old password must be non-empty,
                        // then the new and confirm values must both be non-empty (reported with
                        // the mismatch message), then they must be equal after trimming.
                        if (TextUtils.isEmpty(oldPwdText.getText().toString().trim())) {
                            Toast.makeText(SetupActivity.this, "原密码不能为空", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(newPwdText.getText().toString().trim()) || (TextUtils.isEmpty(confirmPwdText.getText().toString().trim()))) {
                            Toast.makeText(SetupActivity.this, "两次密码不同", Toast.LENGTH_LONG).show();
                        } else if (!newPwdText.getText().toString().trim().equals(confirmPwdText.getText().toString().trim())) {
                            Toast.makeText(SetupActivity.this, "两次密码不同", Toast.LENGTH_LONG).show();
                        } else {
                            //此处执行保存密码工作
                            submitPasswordChange();
                            // The dialog closes right after the request is sent, without waiting
                            // for the reply; the outcome is reported only by the callbacks in
                            // submitPasswordChange.
                            dialog.dismiss();
                        }
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), "取消", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }).show();
        oldPwdText = (AutoCompleteTextView) dialog.findViewById(R.id.text_old_pwd);
        newPwdText = (AutoCompleteTextView) dialog.findViewById(R.id.text_new_pwd);
        hideNewPwdIcon = (ImageView) dialog.findViewById(R.id.iv_hide_newpwd);
        confirmPwdText = (AutoCompleteTextView) dialog.findViewById(R.id.text_confirm_pwd);
        hideConfirmPwdIcon = (ImageView) dialog.findViewById(R.id.iv_hide_lastpwd);
        // Both new-password fields start masked, which matches the two flags reset just below.
        newPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisible = false;
        confirmVisible = false;

        //监听密码可见性切换事件
        hideNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click shows plain text with the icon_eye image, and the next click
                // masks the field again with icon_eye_focus. The flag flips after either branch.
                if (passwordVisible == false) {
                    hideNewPwdIcon.setImageResource(R.mipmap.icon_eye);
                    newPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    hideNewPwdIcon.setImageResource(R.mipmap.icon_eye_focus);
                    newPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
            }
        });

        // The same toggle for the confirm field, driven by its own flag so the two fields switch
        // independently.
        hideConfirmPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmVisible == false) {
                    hideConfirmPwdIcon.setImageResource(R.mipmap.icon_eye);
                    confirmPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    hideConfirmPwdIcon.setImageResource(R.mipmap.icon_eye_focus);
                    confirmPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                confirmVisible = !confirmVisible;
            }
        });
    }

    //提交修改密码的请求
    final void submitPasswordChange() {
        progressLayout.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        //用户id
        params.put("uid", SpUtils.getUserId(this));

        //原密码
        params.put("oldpwd", oldPwdText.getText().toString().trim());

        //新密码
        params.put("pwd", newPwdText.getText().toString().trim());
        // Sends the stored user id together with the trimmed old and new passwords.
        sendPostRequest("http://open.app.example/android/resetpwd", params, new MyJsonCallBack<ResetpwdBean>() {

            @Override
            public void onSuccess(ResetpwdBean resetpwdBean) {
                progressLayout.setVisibility(View.GONE);
                // On status 1 the stored user id is cleared, MainActivity is started and this
                // screen finishes. Status 0 with error 2 or 3 gets a toast, and any other
                // combination ends with the overlay hidden and no message.
                int status = Integer.valueOf(resetpwdBean.getStatus());
                if (status == 1) {
                    //清空登录状态
                    SpUtils.saveUserId(SetupActivity.this, null);
                    //跳转到主界面
                    Intent intent = new Intent(SetupActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (status == 0 && Integer.valueOf(resetpwdBean.getError()) == 2) {
                    Toast.makeText(SetupActivity.this, "原始密码不正确", Toast.LENGTH_LONG).show();
                } else if (status == 0 && Integer.valueOf(resetpwdBean.getError()) == 3) {
                    Toast.makeText(SetupActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(SetupActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //登出（退出登录）
    private void logout() {
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        //用户id
        params.put("uid", SpUtils.getUserId(this));

        //用户标识
        params.put("token", SpUtils.getToken(this));

        // The reply body is never inspected, so any response that reaches onSuccess counts as a
        // completed logout.
        sendPostRequest("http://open.app.example/android/logout", params, new MyJsonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                progressLayout.setVisibility(View.GONE);
                // The stored id is checked again when the reply arrives. If it is already empty
                // only a toast is shown; otherwise the id and token are both cleared and
                // MainActivity is started while this screen stays open.
                if (TextUtils.isEmpty(SpUtils.getUserId(SetupActivity.this)))
                    Toast.makeText(SetupActivity.this, "您未登录", Toast.LENGTH_LONG).show();
                else {
                    //清空登录状态
                    SpUtils.saveUserId(SetupActivity.this, null);
                    SpUtils.saveToken(SetupActivity.this, null);

                    Toast.makeText(SetupActivity.this, "退出成功", Toast.LENGTH_LONG).show();
                    Intent loginIntent = new Intent(SetupActivity.this, MainActivity.class);
                    startActivity(loginIntent);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(SetupActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
