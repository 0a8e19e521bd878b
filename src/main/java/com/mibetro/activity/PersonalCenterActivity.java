/*
 * Shows the signed-in user's profile, or a login panel when no user id is stored, and routes taps
 * on its menu rows to other screens. On create it builds the level icon table, binds the views,
 * then either shows the login panel or fetches the profile and fills the avatar, name, points,
 * level icon and experience. The login panel offers account login and QQ or Weibo OAuth through
 * the share SDK. Each auth listener stores the returned open id and posts it to the access
 * endpoint, whose reply saves the id and token, reports a disabled account, or opens a binding
 * screen. onActivityResult merges edits returned from the info screen and forwards every result to
 * the share SDK.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.AccessBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.SpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.Call;
import okhttp3.Response;

/**
 * @ClassName PersonalCenterActivity
 * @Description 个人中心
 */

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private int unusedCount;
    /**
     * Loaded once in initViews and reused on every sign-in tap.
     */
    private Animation applaudAnimation;
    /**
     * Null until the profile request succeeds. It is passed as a serializable extra to the gift,
     * mall and info screens, so a tap before the reply arrives sends null.
     */
    UserInfoBean.DataBean userInfo;
    private RelativeLayout mibetroLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout sinaLayout;
    private RelativeLayout deliverLayout;
    private RelativeLayout checkLayout;
    private RelativeLayout myMessageLayout;
    private RelativeLayout myDeliverLayout;
    private RelativeLayout myCommentLayout;
    private RelativeLayout myGiftLayout;
    private RelativeLayout ticketMallLayout;
    private RelativeLayout myInfoLayout;
    private RelativeLayout setupLayout;
    private RelativeLayout loginLayout;
    private LinearLayout unLoginLayout;
    CircleImageView iconView;
    TextView usernameView;
    ImageView levelView;
    TextView moneyView;
    TextView expView;
    TextView nextExpView;
    /**
     * Visible only while the sign-in animation runs.
     */
    TextView addOneView;
    private ImageView signInView;
    /**
     * Obtained in onCreate. It is needed both to start OAuth and to receive results in
     * onActivityResult.
     */
    private UMShareAPI shareApi = null;
    private String newHeadImg;
    private String newEmail;
    private String newPhone;
    /**
     * Last status parsed from an access reply: 1 means logged in, 0 means failed, with the reason
     * in the error code.
     */
    int loginStatus;//登陆状态
    /**
     * Set by the QQ auth listener just before loginByQq reads it.
     */
    String qqOpenId;
    /**
     * Set by the Weibo auth listener from the "uid" key just before loginByWeibo reads it.
     */
    String weiboOpenId;
    /**
     * Level n maps to index n - 1, so the table covers levels 1 to 99.
     */
    int[] levelIcons;
    int point;

    /**
     * Order matters: the icon table must exist before loadUserInfo, whose success callback indexes
     * it, and initViews must run first because loadUserInfo toggles the layouts it finds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        shareApi = UMShareAPI.get(PersonalCenterActivity.this);

        // Holds 99 entries, so userInfo.getLv() must be between 1 and 99. A level of 0 or 100
        // would throw ArrayIndexOutOfBoundsException in the success callback.
        levelIcons = new int[]{R.mipmap.icon_lv1, R.mipmap.icon_lv2, R.mipmap.icon_lv3, R.mipmap.icon_lv4,
                R.mipmap.icon_lv5, R.mipmap.icon_lv6, R.mipmap.icon_lv7, R.mipmap.icon_lv8, R.mipmap.icon_lv9,
                R.mipmap.icon_lv10, R.mipmap.icon_lv11, R.mipmap.icon_lv12, R.mipmap.icon_lv13, R.mipmap.icon_lv14,
                R.mipmap.icon_lv15, R.mipmap.icon_lv16, R.mipmap.icon_lv17, R.mipmap.icon_lv18, R.mipmap.icon_lv19,
                R.mipmap.icon_lv20, R.mipmap.icon_lv21, R.mipmap.icon_lv22, R.mipmap.icon_lv23, R.mipmap.icon_lv24,
                R.mipmap.icon_lv25, R.mipmap.icon_lv26, R.mipmap.icon_lv27, R.mipmap.icon_lv28, R.mipmap.icon_lv29,
                R.mipmap.icon_lv30, R.mipmap.icon_lv31, R.mipmap.icon_lv32, R.mipmap.icon_lv33, R.mipmap.icon_lv34,
                R.mipmap.icon_lv35, R.mipmap.icon_lv36, R.mipmap.icon_lv37, R.mipmap.icon_lv38, R.mipmap.icon_lv39,
                R.mipmap.icon_lv40, R.mipmap.icon_lv41, R.mipmap.icon_lv42, R.mipmap.icon_lv43, R.mipmap.icon_lv44,
                R.mipmap.icon_lv45, R.mipmap.icon_lv46, R.mipmap.icon_lv47, R.mipmap.icon_lv48, R.mipmap.icon_lv49,
                R.mipmap.icon_lv50, R.mipmap.icon_lv51, R.mipmap.icon_lv52, R.mipmap.icon_lv53, R.mipmap.icon_lv54,
                R.mipmap.icon_lv55, R.mipmap.icon_lv56, R.mipmap.icon_lv57, R.mipmap.icon_lv58, R.mipmap.icon_lv59,
                R.mipmap.icon_lv60, R.mipmap.icon_lv61, R.mipmap.icon_lv62, R.mipmap.icon_lv63, R.mipmap.icon_lv64,
                R.mipmap.icon_lv65, R.mipmap.icon_lv66, R.mipmap.icon_lv67, R.mipmap.icon_lv68, R.mipmap.icon_lv69,
                R.mipmap.icon_lv70, R.mipmap.icon_lv71, R.mipmap.icon_lv72, R.mipmap.icon_lv73, R.mipmap.icon_lv74,
                R.mipmap.icon_lv75, R.mipmap.icon_lv76, R.mipmap.icon_lv77, R.mipmap.icon_lv78, R.mipmap.icon_lv79,
                R.mipmap.icon_lv80, R.mipmap.icon_lv81, R.mipmap.icon_lv82, R.mipmap.icon_lv83, R.mipmap.icon_lv84,
                R.mipmap.icon_lv85, R.mipmap.icon_lv86, R.mipmap.icon_lv87, R.mipmap.icon_lv88, R.mipmap.icon_lv89,
                R.mipmap.icon_lv90, R.mipmap.icon_lv91, R.mipmap.icon_lv92, R.mipmap.icon_lv93, R.mipmap.icon_lv94,
                R.mipmap.icon_lv95, R.mipmap.icon_lv96, R.mipmap.icon_lv97, R.mipmap.icon_lv98, R.mipmap.icon_lv99,};
        // Views must be bound before loadUserInfo shows or hides them.
        initViews();
        loadUserInfo();
    }

    /**
     * Finds every view this screen uses and registers the activity as the click listener, so all
     * taps go through the single switch in onClick.
     */
    private void initViews() {
        initTitleBar(getString(R.string.personal_center));
        unLoginLayout = (LinearLayout) findViewById(R.id.ll_un_login);
        mibetroLayout = (RelativeLayout) findViewById(R.id.ll_mibetro);
        qqLayout = (RelativeLayout) findViewById(R.id.ll_qq);
        sinaLayout = (RelativeLayout) findViewById(R.id.ll_sina);
        mibetroLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
        iconView = (CircleImageView) findViewById(R.id.civ_icon);
        usernameView = (TextView) findViewById(R.id.tv_username);
        levelView = (ImageView) findViewById(R.id.iv_level);
        moneyView = (TextView) findViewById(R.id.tv_money);
        findViewById(R.id.tv_rule).setOnClickListener(this);
        expView = (TextView) findViewById(R.id.tv_exp);
        nextExpView = (TextView) findViewById(R.id.tv_next_exp);
        signInView = (ImageView) findViewById(R.id.iv_sign_in);
        // Loaded once here, so each tap restarts the same Animation instance.
        applaudAnimation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
        addOneView = (TextView) findViewById(R.id.tv_add_one);
        signInView.setOnClickListener(this);

        deliverLayout = (RelativeLayout) findViewById(R.id.rl_deliver);
        checkLayout = (RelativeLayout) findViewById(R.id.rl_check);
        deliverLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);

        myMessageLayout = (RelativeLayout) findViewById(R.id.rl_my_message);
        myDeliverLayout = (RelativeLayout) findViewById(R.id.rl_my_deliver);
        myCommentLayout = (RelativeLayout) findViewById(R.id.rl_my_comment);
        myGiftLayout = (RelativeLayout) findViewById(R.id.rl_my_gift);
        ticketMallLayout = (RelativeLayout) findViewById(R.id.rl_ticket_mall);
        myInfoLayout = (RelativeLayout) findViewById(R.id.rl_my_info);
        setupLayout = (RelativeLayout) findViewById(R.id.rl_setup);
        myMessageLayout.setOnClickListener(this);
        myDeliverLayout.setOnClickListener(this);
        myCommentLayout.setOnClickListener(this);
        myGiftLayout.setOnClickListener(this);
        ticketMallLayout.setOnClickListener(this);
        myInfoLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
    }

    /**
     * The stored user id decides the mode. A null or empty id shows the login panel and sends no
     * request. Otherwise the profile panel is shown at once and filled in when the server replies.
     */
    private void loadUserInfo() {
        if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
            unLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            unLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            // The server looks the profile up by the same stored id that every login check in
            // onClick reads.
            params.put("id", SpUtils.getUserId(PersonalCenterActivity.this));
            sendGetRequestSilently("http://open.example/android/userinfo", params, new MyJsonCallBack<UserInfoBean>() {

                @Override
                public void onSuccess(UserInfoBean bean) {
                    // Only the string status "1" counts as success. Comparing through the literal
                    // also tolerates a null status, and any other reply leaves the views at their
                    // layout defaults.
                    if (bean != null && "1".equals(bean.getStatus())) {
                        userInfo = bean.getData();
                        // Stores the verification flag so onActivityResult can read it back after
                        // the info screen returns.
                        SpUtils.setIsVer(PersonalCenterActivity.this, userInfo.getIsver());
                        // Kept in a field as well as shown on screen.
                        point = userInfo.getPoint();
                        String headimg = userInfo.getHeadimg();
                        // A path that does not start with "http" is prefixed with the fixed site
                        // base, while a full http or https URL is used as is. headimg is expected
                        // to be non-null here.
                        Glide.with(PersonalCenterActivity.this)
                                .load(headimg.startsWith("http") ? headimg : "http://www.example" + headimg)
                                .placeholder(R.mipmap.ic_default)
                                .into(iconView);
                        // A non-empty "new_headimg" extra on the launching intent wins over the
                        // server's image. This later Glide load into the same view replaces the
                        // earlier request.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("new_headimg"))) {
                            String newHead = getIntent().getStringExtra("new_headimg");
                            Glide.with(PersonalCenterActivity.this).load(newHead.startsWith("http") ? newHead : "http://www.example" + newHead).into(iconView);
                        } else {
                            Glide.with(PersonalCenterActivity.this).load(headimg.startsWith("http") ? headimg : "http://www.example" + headimg).into(iconView);
                        }
                        usernameView.setText(userInfo.getUsername());
                        // Points are shown with the yuan suffix 元.
                        moneyView.setText(userInfo.getPoint() + "元");
                        // For example, level 1 selects icon_lv1 at index 0, and level 99 selects
                        // index 98.
                        levelView.setImageResource(levelIcons[userInfo.getLv() - 1]);
                        // Concatenating with "" makes this setText(CharSequence); passing the int
                        // alone would call setText(int) and look it up as a string resource id.
                        expView.setText("" + userInfo.getExp());
                        nextExpView.setText("" + userInfo.getNextexppoint());
                    }
                }

                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(call, response, e);
                    // Shows a "network error, please try later" toast after the base callback has
                    // handled the error.
                    Toast.makeText(PersonalCenterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 登陆，成功后保存登陆信息到客户端
     */
    public void loginByQq() {
        // qqOpenId must already be set, which the QQ auth listener does before calling this
        // method.
        RequestParams params = new RequestParams();
        params.put("type", "qq");
        params.put("openid", qqOpenId);
        // Posts the platform type and open id to the access endpoint. The reply decides whether to
        // log in, reject the user, or offer account binding.
        sendPostRequest("http://open.example/android/access", params, new MyJsonCallBack<AccessBean>() {

            @Override
            public void onSuccess(AccessBean bean) {
                // Integer.valueOf throws NumberFormatException if the status is null or not
                // numeric.
                loginStatus = Integer.valueOf(bean.getStatus());
                if (loginStatus == 1) {
                    // The id is turned into a string for storage. Once saved, it satisfies every
                    // login check in onClick and the check in loadUserInfo.
                    SpUtils.saveUserId(PersonalCenterActivity.this, bean.getData().getId() + "");
                    SpUtils.saveToken(PersonalCenterActivity.this, bean.getData().getToken());
                    // Opens the main screen without finishing this one, so this activity stays on
                    // the back stack.
                    Intent intent = new Intent(PersonalCenterActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if (loginStatus == 0 && Integer.valueOf(bean.getError()) == 2) {
                    // Error 2 means the account is disabled; the long toast says so.
                    Toast.makeText(PersonalCenterActivity.this, "用户被禁用", Toast.LENGTH_LONG).show();
                } else if (loginStatus == 0 && Integer.valueOf(bean.getError()) == 3) {
                    // Error 3 means no account is bound to this QQ open id. The bind screen gets
                    // the open id and the type "qq" so it can complete the link. Any other status
                    // and error pair does nothing.
                    Intent intent = new Intent(PersonalCenterActivity.this, UserBindActivity.class);
                    intent.putExtra("openid", qqOpenId);
                    intent.putExtra("type", "qq");
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(PersonalCenterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登陆，成功后保存登陆信息到客户端
     */
    public void loginByWeibo() {
        // Same flow as loginByQq, but it sends type "weibo" with weiboOpenId, which the Weibo
        // listener must set first.
        RequestParams params = new RequestParams();
        params.put("type", "weibo");
        params.put("openid", weiboOpenId);
        sendPostRequest("http://open.example/android/access", params, new MyJsonCallBack<AccessBean>() {

            @Override
            public void onSuccess(AccessBean bean) {
                // Same parsing and outcomes as the QQ reply: 1 logs in, error 2 reports a disabled
                // account, error 3 opens binding.
                loginStatus = Integer.valueOf(bean.getStatus());
                if (loginStatus == 1) {
                    // Saves the id and token that later login checks read.
                    SpUtils.saveUserId(PersonalCenterActivity.this, bean.getData().getId() + "");
                    SpUtils.saveToken(PersonalCenterActivity.this, bean.getData().getToken());
                    Intent intent = new Intent(PersonalCenterActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if (loginStatus == 0 && Integer.valueOf(bean.getError()) == 2) {
                    // Error 2 means the account is disabled.
                    Toast.makeText(PersonalCenterActivity.this, "用户被禁用", Toast.LENGTH_LONG).show();
                } else if (loginStatus == 0 && Integer.valueOf(bean.getError()) == 3) {
                    // Error 3 hands the Weibo uid and the type "weibo" to the bind screen.
                    Intent intent = new Intent(PersonalCenterActivity.this, UserBindActivity.class);
                    intent.putExtra("openid", weiboOpenId);
                    intent.putExtra("type", "weibo");
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                Toast.makeText(PersonalCenterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passed to doOauthVerify when the QQ row is tapped. The SDK calls exactly one of the three
     * methods for that attempt.
     */
    private UMAuthListener qqAuthListener = new UMAuthListener() {
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                // Logs only the key names returned by the platform, not their values.
                Log.d("TAG", data.keySet().toString());
                // QQ returns the user key as "openid". If that key is missing, toString throws
                // NullPointerException.
                qqOpenId = data.get("openid").toString();
                // Called only after the field is set, because loginByQq reads qqOpenId rather than
                // taking a parameter.
                loginByQq();
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Uses the application context for a "authorization failed" toast.
            Toast.makeText(PersonalCenterActivity.this.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Shows a "authorization cancelled" toast; no login request is sent.
            Toast.makeText(PersonalCenterActivity.this.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }

    };


    /**
     * Passed to doOauthVerify for the Weibo (SINA) row. Unlike QQ, the platform returns its id
     * under "uid".
     */
    private UMAuthListener sinaAuthListener = new UMAuthListener() {
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                Log.d("TAG", data.keySet().toString());
                // A missing "uid" key makes toString throw NullPointerException.
                weiboOpenId = data.get("uid").toString();
                // Runs only after weiboOpenId is set, which loginByWeibo needs.
                loginByWeibo();
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization failed; nothing is posted.
            Toast.makeText(PersonalCenterActivity.this.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Authorization cancelled; nothing is posted.
            Toast.makeText(PersonalCenterActivity.this.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * One switch on the view id handles every registered row. Many cases repeat a login check: if
     * no user id is stored, they toast "please log in first", open LoginActivity, and break before
     * reaching their target.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sign_in:
                // The "+1" label is shown only while the applaud animation plays.
                addOneView.setVisibility(View.VISIBLE);
                addOneView.startAnimation(applaudAnimation);
                // The listener is attached right after startAnimation. It still receives the end
                // callback, because the animation advances on later frames. Each tap replaces the
                // previous listener.
                applaudAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Navigation waits for the animation to end, then hides the label again.
                        addOneView.setVisibility(View.GONE);
                        Intent intent = new Intent(PersonalCenterActivity.this, SignInActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.rl_deliver:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                // MainActivity receives the flag "deliver" through the intent extra.
                Intent intent1 = new Intent(PersonalCenterActivity.this, MainActivity.class);
                intent1.putExtra("flag", "deliver");
                startActivity(intent1);
                // Finishes this screen so that going back does not return here.
                finish();
                break;
            case R.id.rl_check:
                // Unlike delivering, this row opens MainActivity with the flag "check" even when
                // no user is stored.
                Intent intent2 = new Intent(PersonalCenterActivity.this, MainActivity.class);
                intent2.putExtra("flag", "check");
                startActivity(intent2);
                finish();
                break;
            case R.id.ll_mibetro:
                // Request code 1 gets no handling in onActivityResult beyond being forwarded to
                // the share SDK.
                startActivityForResult(new Intent(PersonalCenterActivity.this, LoginActivity.class), 1);
                break;
            case R.id.ll_qq:
                // Starts QQ OAuth. The outcome arrives through qqAuthListener, which relies on
                // onActivityResult forwarding the result to shareApi.
                shareApi.doOauthVerify(PersonalCenterActivity.this, SHARE_MEDIA.QQ, qqAuthListener);
                break;
            case R.id.ll_sina:
                // Starts Weibo OAuth; the outcome arrives through sinaAuthListener.
                shareApi.doOauthVerify(PersonalCenterActivity.this, SHARE_MEDIA.SINA, sinaAuthListener);
                break;
            case R.id.tv_rule:
                startActivity(new Intent(PersonalCenterActivity.this, TicketRuleActivity.class));
                break;
            case R.id.rl_my_message:
                startActivity(new Intent(PersonalCenterActivity.this, MyMessageActivity.class));
                break;
            case R.id.rl_my_deliver:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(PersonalCenterActivity.this, MyDeliverActivity.class));
                break;
            case R.id.rl_my_comment:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(PersonalCenterActivity.this, MyCommentActivity.class));
                break;
            case R.id.rl_my_gift:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                // Reuses the intent2 variable, which is declared in the check case, since all
                // cases share one switch scope.
                intent2 = new Intent(PersonalCenterActivity.this, MyGiftActivity.class);
                Bundle b = new Bundle();
                // userInfo is whatever the profile request last stored, and is null if it has not
                // replied yet.
                b.putSerializable("user", userInfo);
                intent2.putExtras(b);
                startActivity(intent2);
                break;
            case R.id.rl_ticket_mall:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                intent2 = new Intent(PersonalCenterActivity.this, TicketMallActivity.class);
                Bundle b1 = new Bundle();
                // The ticket mall gets the same serialized profile as the gift screen.
                b1.putSerializable("user", userInfo);
                intent2.putExtras(b1);
                startActivity(intent2);
                break;
            case R.id.rl_my_info:
                if (TextUtils.isEmpty(SpUtils.getUserId(PersonalCenterActivity.this))) {
                    Toast.makeText(PersonalCenterActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(PersonalCenterActivity.this, LoginActivity.class));
                    break;
                }
                Intent intent = new Intent(PersonalCenterActivity.this, MyInfoActivity.class);
                Bundle b3 = new Bundle();
                b3.putSerializable("user", userInfo);
                intent.putExtras(b3);
                // Request code 0 pairs with result code 100 in onActivityResult, where the edited
                // fields come back.
                startActivityForResult(intent, 0);//这里是要返回请求
                break;
            case R.id.rl_setup:
                // Request code 40 is only forwarded in onActivityResult. This case runs on into
                // default, which just breaks.
                startActivityForResult(new Intent(PersonalCenterActivity.this, SetupActivity.class), 40);
            default:
                break;
        }
    }

    /**
     * Handles edits from the info screen, then always forwards the result to the share SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 0 with result 100, and then expects data and its extras to be
        // non-null.
        if (requestCode == 0 && resultCode == 100) {
            Bundle bundle = data.getExtras();
            newHeadImg = bundle.getString("new_headimg");
            newEmail = bundle.getString("new_email");
            newPhone = bundle.getString("new_phone");
            // Re-reads the verification flag from storage rather than from the result bundle. This
            // requires userInfo to have loaded.
            userInfo.setIsver(SpUtils.getIsVerified(PersonalCenterActivity.this));
            // Email and phone are copied only when a new head image came back. Otherwise only the
            // verification flag changes.
            if (newHeadImg != null) {
                // Uses the same prefix rule as loadUserInfo: a relative path gets the site base,
                // and a full URL is used as is.
                Glide.with(PersonalCenterActivity.this).load(newHeadImg.startsWith("http") ? newHeadImg : "http://www.example" + newHeadImg).into(iconView);
                userInfo.setHeadimg(newHeadImg);
                userInfo.setEmail(newEmail);
                userInfo.setPhone(newPhone);
            }
        }
        // Runs for every request code so the share SDK can finish the QQ and Weibo authorization
        // callbacks.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }
}
