/*
 * Shows the static about layout and a title bar captioned with the about-us string, which is set
 * up through the base class's initTitleBar.
 */
package com.mibetro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mibetro.R;
import com.mibetro.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupTitleBar();
    }

    private void setupTitleBar() {
        initTitleBar(getString(R.string.about_us));
    }
}
