/*
 * Shows the notice screen, setting its layout and titling it with the notice string through the
 * base activity's title bar.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mibetro.R;
import com.mibetro.base.BaseActivity;

public class NoticeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initViews();
    }

    private void initViews() {
        initTitleBar(getString(R.string.notice));
    }
}
