/*
 * Lets the user exchange a gift for points. initViews fills the gift card from the launching
 * Intent (image, title, unit price, gift id, type id and the serialized user). onClick changes the
 * quantity and, on the next button, runs a chain of checks before showing a confirmation dialog.
 * submitExchange then posts the order. The quantity lives in ticketCount and is mirrored into
 * numText, while the available balance is read back from availableMoney's text at confirmation
 * time; a phone-verification result under request code 50 updates the shared userData.
 */
package com.mibetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.ExchangeBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.SpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class TicketExchageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the launching Intent's extras; when they are absent, the gift fields keep their
     * defaults and userData stays null.
     */
    private Bundle extras;
    TextView availableMoney;
    LinearLayout progressLayout;
    private ImageView ticketIcon;
    private TextView ticketTitle;
    private TextView ticketMoney;
    private ImageView addView;
    private TextView numText;
    private ImageView reduceView;
    private EditText receiverEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private Button nextButton;
    /**
     * Set on each next-button press to price times count divided by 1000 using integer division,
     * so 2500 points for one gift gives "2".
     */
    private String totalYuan;
    int userId;
    /**
     * Total cost as a string, rebuilt on each next-button press and parsed back to an int inside
     * the confirm handler.
     */
    String totalPoints;
    private int ticketPrice;
    /**
     * Current quantity, seeded from numText's initial text and kept at 1 or more by onClick.
     */
    private int ticketCount;
    private int reservedCount;
    /**
     * Last isver value returned by the phone verification screen.
     */
    private int verifyState;
    private int giftId;
    /**
     * The user passed in by the caller; it is dereferenced for the phone check and the balance
     * display, so the caller must supply it along with the extras.
     */
    private UserInfoBean.DataBean userData;
    private String reservedText;
    /**
     * Gift type from the extras; the value 2 is the only one that skips the shipping-address
     * requirement in onClick.
     */
    private int typeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_exchage);
        initViews();
    }

    private void initViews() {
        initTitleBar("礼品兑换");
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress_in);
        // 加载中时拦截触摸事件
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ticketIcon = (ImageView) findViewById(R.id.iv_ticket_icon);
        ticketTitle = (TextView) findViewById(R.id.tv_ticket_title);
        ticketMoney = (TextView) findViewById(R.id.tv_ticket_money);//礼品所需饭票
        availableMoney = (TextView) findViewById(R.id.tv_available_money);//可用饭票
        addView = (ImageView) findViewById(R.id.iv_add);
        numText = (TextView) findViewById(R.id.tv_num);
        reduceView = (ImageView) findViewById(R.id.iv_reduce);
        receiverEdit = (EditText) findViewById(R.id.edit_receiver);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        nextButton = (Button) findViewById(R.id.bt_next);

        // Gift data is only loaded when extras exist; the image path from the extras is appended
        // to a fixed host before Glide loads it.
        extras = getIntent().getExtras();
        if (extras != null) {
            String img = extras.getString("ticket_image");
            String title = extras.getString("ticket_title");
            ticketPrice = extras.getInt("ticket_money");
            giftId = extras.getInt("id");
            userData = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
            typeId = extras.getInt("type_id");
            Glide.with(this).load("http://www.ticketmall.example" + img).into(ticketIcon);//加载图片
            ticketTitle.setText(title);//礼品标题
            ticketMoney.setText(ticketPrice + "");//礼品所需饭票
            // This text is also the source of the balance used in the confirm dialog, so it must
            // stay a plain integer.
            availableMoney.setText(userData.getPoint() + "");//可用饭票
        }
        // Integer.valueOf needs the layout's default quantity text to be numeric, or the screen
        // fails on startup with NumberFormatException.
        ticketCount = Integer.valueOf(numText.getText().toString());
        // The stored user id comes back as a string; a value of 0 is treated as not logged in by
        // the confirm handler.
        userId = Integer.parseInt(SpUtils.getUserId(this));


        addView.setOnClickListener(this);
        reduceView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /*礼品兑换*/
    public void submitExchange() {
        progressLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // gift_id积分商品ID  uid用户ID count 数量  address 收货地址 cconsignee 收货人姓名 connect 收货人电话
        params.put("gift_id", giftId + "");
        params.put("uid", userId + "");
        params.put("count", ticketCount + "");
        params.put("address", addressEdit.getText().toString());
        params.put("cconsignee", receiverEdit.getText().toString());
        params.put("connect", phoneEdit.getText().toString());
        params.put("token", SpUtils.getToken(this));
        params.put("skey", MD5Utils.generateHourlyToken());

        sendPostRequest("http://open.ticketmall.example/android/exchange", params, new MyJsonCallBack<ExchangeBean>() {
            @Override
            public void onSuccess(ExchangeBean exchangeBean) {
                progressLayout.setVisibility(View.GONE);
                // Only status 1 counts as success: it shows a toast, opens MainActivity and
                // finishes this screen. Any other status just hides the overlay and keeps the form
                // open with no message.
                if (exchangeBean.getStatus() == 1) {
                    Toast.makeText(TicketExchageActivity.this, "恭喜您，兑换成功。请您耐心等候礼品的到来!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(TicketExchageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                // The base callback's error handling runs first, then the overlay is hidden so the
                // form becomes usable again.
                super.onError(call, response, e);
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(TicketExchageActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50 && resultCode == 101) {
            // Only request 50 with result code 101 reaches this line, and the result Intent is
            // expected to carry an extras bundle holding isver. A value of 1 is copied into
            // userData, while the next-button gate reads its flag from SpUtils instead.
            verifyState = data.getExtras().getInt("isver");
            if (verifyState == 1) {
                userData.setIsver(verifyState);
            }
        }
    }

    /**
     * The plus and minus taps change ticketCount by one and roll back any change that would take
     * it below 1. The next button computes the totals, then checks in order: a phone on the
     * profile, phone verification, receiver name, a non-empty and valid contact phone, and an
     * address unless typeId is 2. Only after all of these pass does it ask for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                ticketCount++;
                if (ticketCount < 1) {
                    ticketCount--;
                    Toast.makeText(this, "请输入一个大于1的数字", Toast.LENGTH_SHORT).show();
                } else {
                    numText.setText(String.valueOf(ticketCount));
                }
                break;
            case R.id.iv_reduce:
                // From 1, the count would drop to 0, so it is restored to 1 and a toast is shown
                // instead of updating numText.
                ticketCount--;
                if (ticketCount < 1) {
                    ticketCount++;
                    Toast.makeText(this, "请输入一个大于1的数字", Toast.LENGTH_SHORT).show();
                } else {
                    numText.setText(String.valueOf(ticketCount));
                }
                break;
            case R.id.bt_next:
                // For example, a price of 500 and a count of 3 give totalPoints "1500" and
                // totalYuan "1", since 1500/1000 truncates.
                totalPoints = ticketPrice * ticketCount + "";
                totalYuan = ticketPrice * ticketCount / 1000 + "";
                // An empty profile phone sends the user to MyInfoActivity with userData; it is
                // started without a result, so nothing on this screen is refreshed when they
                // return.
                if (TextUtils.isEmpty(userData.getPhone().trim())) {
                    Toast.makeText(this, "请完善您的个人信息，切勿忘记验证手机号码哦", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, MyInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // A stored flag of 0 opens PhoneAuthenticateActivity under request code 50,
                    // whose result comes back through onActivityResult.
                    if (SpUtils.getIsVerified(this) == 0) {
                        Toast.makeText(this, "您的手机未进行认证哦,必须认证完手机才能兑换哦", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, PhoneAuthenticateActivity.class);
                        intent.putExtra("phone", userData.getPhone());
                        intent.putExtra("uid", userId);
                        startActivityForResult(intent, 50);
                    } else {
                        if (TextUtils.isEmpty(receiverEdit.getText().toString().trim())) {
                            Toast.makeText(this, "请填写正确的收货人姓名", Toast.LENGTH_LONG).show();
                        } else {
                            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                                Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
                            } else {
                                // isValidPhone is not declared in this class, so it comes from
                                // BaseActivity; it decides whether the trimmed contact phone is
                                // accepted.
                                if (isValidPhone(phoneEdit.getText().toString().trim())) {
                                    if (typeId != 2) { //type_id 不为 2 时需要收货地址
                                        if (!TextUtils.isEmpty(addressEdit.getText().toString().trim())) {//必须填地址
                                            // The button labelled cancel sits in the positive slot
                                            // and the confirm label sits in the negative slot, so
                                            // the handlers follow the labels, not the slot names.
                                            new AlertDialog.Builder(this)
                                                    .setTitle("提示")
                                                    .setMessage("您选择兑换" + ticketTitle.getText() + "将扣除" + totalPoints + "元饭票")
                                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The displayed balance is compared with
                                                            // totalPoints; for example, a balance of 1200
                                                            // against a total of 1500 shows the insufficient
                                                            // toast and stops. The login check only runs once
                                                            // the balance suffices.
                                                            if (Integer.valueOf(availableMoney.getText() + "") < Integer.valueOf(totalPoints)) {
                                                                Toast.makeText(TicketExchageActivity.this, "抱歉哦，您的饭票不足以兑换此礼品!", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                if (userId == 0) {
                                                                    Toast.makeText(TicketExchageActivity.this, "抱歉哦，您还未登录!", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    submitExchange();
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            Toast.makeText(this, "请填写正确的收货地址", Toast.LENGTH_LONG).show();
                                        }
                                    } else { //type_id 为 2 时无需收货地址
                                        // Identical to the dialog above, but without the address
                                        // requirement; both branches must be changed together.
                                        new AlertDialog.Builder(this)
                                                .setTitle("提示")
                                                .setMessage("您选择兑换" + ticketTitle.getText() + "将扣除" + totalPoints + "元饭票")
                                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (Integer.valueOf(availableMoney.getText() + "") < Integer.valueOf(totalPoints)) {
                                                            Toast.makeText(TicketExchageActivity.this, "抱歉哦，您的饭票不足以兑换此礼品!", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            if (userId == 0) {
                                                                Toast.makeText(TicketExchageActivity.this, "抱歉哦，您还未登录!", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                submitExchange();
                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                }
                break;
        }
    }
}
