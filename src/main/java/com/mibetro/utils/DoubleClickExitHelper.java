/*
 * Back-key handler for an Activity. The first press shows a toast and records the time; a second
 * press within the interval cancels the toast and finishes the activity.
 */
package com.mibetro.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 连按两次返回键退出：第一次提示，2 秒内再按一次关闭界面
 */
public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity activity;
    private long lastBackTime;
    private Toast exitToast;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for every back press, so the key is consumed and the default back action does
     * not also run; any other key returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // uptimeMillis does not jump when the wall clock is changed, so the interval stays
        // correct.
        long now = SystemClock.uptimeMillis();
        // A value of 0 means no earlier press. Presses at 10,000 and 11,500 ms exit; a second
        // press at 12,500 ms instead shows the toast again and restarts the wait.
        if (lastBackTime != 0 && now - lastBackTime <= EXIT_INTERVAL) {
            if (exitToast != null) {
                exitToast.cancel();
            }
            activity.finish();
        } else {
            lastBackTime = now;
            exitToast = Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
            exitToast.show();
        }
        return true;
    }
}
