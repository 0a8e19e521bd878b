/*
 * Loads one gift item's details by id, shows its image, name, point cost and reflowed description,
 * and forwards the user to the exchange screen. onCreate reads the user and the extras.
 * loadTicketDetail then posts the id with the stored token and a generated skey, and the response
 * fills ticketData, which the exchange button needs before it does anything. The same extras
 * bundle that carried the id is extended and passed on.
 */
package com.mibetro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.base.BaseActivity;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.model.GoodsdetailBean;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NoTagHtml;
import com.mibetro.utils.SpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class TicketDetailActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView ticketIcon;
    TextView ticketName;
    TextView ticketMoney;
    TextView ticketDetail;

    /**
     * Stays null until a detail response with data arrives; onClick treats null as not loaded yet.
     */
    GoodsdetailBean.DataBean ticketData;

    private Bundle extras;
    private UserInfoBean.DataBean user;
    private WebView webView;
    private Button exchangeButton;
    private int ticketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ticket_detail);
        user = (UserInfoBean.DataBean) getIntent().getSerializableExtra("user");
        initView();
        loadTicketDetail();
    }

    private void initView() {
        initTitleBar("礼品详情");
        ticketIcon = (ImageView) findViewById(R.id.img_ticket_icon);
        ticketName = (TextView) findViewById(R.id.tv_ticket_name);
        ticketMoney = (TextView) findViewById(R.id.tv_ticket_money);
        ticketDetail = (TextView) findViewById(R.id.tv_ticket_detail);

        exchangeButton = (Button) findViewById(R.id.bt_exchange);
        exchangeButton.setOnClickListener(this);

        extras = getIntent().getExtras();
        // getInt returns 0 when the id key is absent, so a missing extra requests item 0.
        ticketId = extras.getInt("id");
    }

    private void loadTicketDetail() {
        RequestParams params = new RequestParams();
        params.put("id", "" + ticketId);
        params.put("token", SpUtils.getToken(this));
        params.put("skey", MD5Utils.generateHourlyToken());
        sendPostRequest("http://open.jokesite.example/android/goodsdetail", params, new MyJsonCallBack<GoodsdetailBean>() {
            @Override
            public void onSuccess(GoodsdetailBean data) {
                ticketData = data.getData();
                if (ticketData == null) {
                    return;
                }
                // The image path is appended directly to the site host, so it must be a relative
                // path.
                Glide.with(context).load("http://www.jokesite.example" + ticketData.getImage()).placeholder(R.mipmap.ic_default).into(ticketIcon);
                ticketName.setText(ticketData.getTitle());
                ticketMoney.setText(ticketData.getPoint() + "");
                // After NoTagHtml.removeHtmlTags, each full-width semicolon is followed by three
                // line breaks and each full-width full stop by one, and &nbsp; entities are
                // removed; for example "A；B。" becomes "A；\n\n\nB。\n".
                String filter = NoTagHtml.removeHtmlTags(ticketData.getContent()).replaceAll("；", "；\n\n\n").replaceAll("。", "。\n").replace("&nbsp;", "");
                ticketDetail.setText(filter);
            }

            @Override
            public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(call, response, e);
                // Only a toast is shown; the views keep their layout defaults and ticketData stays
                // as it was.
                Toast.makeText(TicketDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exchange:
                if (ticketData == null) {
                    break;
                }
                //兑换
                String uid = SpUtils.getUserId(this);
                // Exchange needs a stored user id; without one, only a not-logged-in toast
                // appears.
                if (!TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(TicketDetailActivity.this, TicketExchageActivity.class);
                    // Ticket fields are written into the incoming extras, so the exchange screen
                    // also receives the original id. Repeated taps overwrite the same keys.
                    extras.putString("ticket_image", ticketData.getImage());
                    extras.putString("ticket_title", ticketData.getTitle());
                    extras.putInt("ticket_money", ticketData.getPoint());
                    extras.putInt("type_id", ticketData.getType_id());
                    extras.putSerializable("user",user);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
