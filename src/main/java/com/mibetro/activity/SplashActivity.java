/*
 * Shows the splash layout for one second, then opens either the guide or the main screen,
 * depending on a stored first-launch flag. checkFirstBoot reads the flag and posts a delayed
 * message. The handler switches on the message code, and the chosen go method starts the next
 * activity and finishes this one.
 */
package com.mibetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.mibetro.R;

public class SplashActivity extends AppCompatActivity {
    private static final int MSG_GO_MAIN = 100;
    private static final int MSG_GO_GUIDE = 99;

    private Boolean isFirstBoot = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_GUIDE:
                    goToGuide();
                    break;
                case MSG_GO_MAIN:
                    goToMain();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkFirstBoot();
    }

    /**
     * 判断是否第一次启动程序
     */
    private void checkFirstBoot() {
        // The default of true means a device with no stored value is routed to the guide.
        isFirstBoot = getSharedPreferences("first_boot", MODE_PRIVATE).getBoolean("isFirst", true);
        if (isFirstBoot) {
            handler.sendEmptyMessageDelayed(MSG_GO_GUIDE, 1000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000);
        }
    }

    final void goToGuide() {
        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
        // Finishing here keeps the splash out of the back stack, so back from the next screen does
        // not return to it.
        finish();
    }

    final void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
