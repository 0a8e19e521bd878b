/*
 * Shows the service agreement screen: it inflates the layout, sets the title bar and looks up the
 * logo image and agreement text views, without changing their content afterwards.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.base.BaseActivity;

/**
 * 说明：服务协议界面
 */
public class ServiceAgreementActivity extends BaseActivity {
    private ImageView logoImage;
    private TextView serviceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        initTitleBar("服务协议");
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        serviceText=(TextView)findViewById(R.id.tv_service);
    }
}
