/*
 * Hosts four tabs (essence, new posts, draft delivery, draft checking) in one fragment container
 * and keeps the title bar, the selected tab and the App visibility flags in step. initViews
 * creates all four fragments once and shows the essence one. Later tab clicks and onNewIntent
 * flags go through selectTab, updateTitleBar and switchFragment; switchFragment hides the visible
 * fragment and shows or adds the target. The delivery and check tabs need a stored user id and
 * otherwise send the user to LoginActivity. The back key reads App.isCheckShowing and
 * App.isEssenceShowing, so those flags decide what a back press does.
 */
package com.mibetro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.app.App;
import com.mibetro.dialog.EffectsType;
import com.mibetro.dialog.NiftyDialogBuilder;
import com.mibetro.fragment.CheckDraftFragment;
import com.mibetro.fragment.DeliverDraftFragment;
import com.mibetro.fragment.EssenceFragment;
import com.mibetro.fragment.NewPostsFragment;
import com.mibetro.utils.DoubleClickExitHelper;
import com.mibetro.utils.SpUtils;
import com.umeng.socialize.UMShareAPI;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Sentinels passed to updateTitleBar instead of a drawable id: SHOW_WARN swaps the icon for
     * the warning label, HIDE_OPERATE hides the whole operate area; generated resource ids are
     * large positive values, so neither clashes with a real drawable.
     */
    private static final int SHOW_WARN = 99;
    public static final int HIDE_OPERATE = -99;

    private TextView titleView;
    private ImageView logoView;
    private ImageButton operateButton;
    private TextView warnView;
    private RelativeLayout operateLayout;

    private LinearLayout essenceTab;
    private LinearLayout newTab;
    private LinearLayout deliverTab;
    private LinearLayout checkTab;

    private EssenceFragment essenceFragment;
    private NewPostsFragment newPostsFragment;
    private Fragment deliverFragment;
    private CheckDraftFragment checkFragment;

    private EffectsType effectsType;
    private NiftyDialogBuilder dialog;
    /**
     * Last flag extra seen by onNewIntent; only "check" and "deliver" cause a tab switch.
     */
    private String flag;
    private DoubleClickExitHelper exitHelper;
    /**
     * Height of the visible window frame, measured once on first focus and copied into
     * App.screenHeight.
     */
    private int screenHeight;
    /**
     * Cleared after the first measurement so later focus changes don't overwrite the height.
     */
    private boolean firstFocus=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs only when read access is missing and only on API 23 or later, where runtime
        // permissions exist; both write and read are requested under code 321, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 321);
            }
        }
        exitHelper = new DoubleClickExitHelper(this);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_bar);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        operateButton = (ImageButton) findViewById(R.id.ib_operate);
        warnView = (TextView) findViewById(R.id.tv_warn);
        operateLayout = (RelativeLayout) findViewById(R.id.rl_btn_operate);
        operateLayout.setOnClickListener(this);

        essenceTab = (LinearLayout) findViewById(R.id.ll_btn_essence);
        newTab = (LinearLayout) findViewById(R.id.ll_btn_new);
        deliverTab = (LinearLayout) findViewById(R.id.ll_btn_deliver);
        checkTab = (LinearLayout) findViewById(R.id.ll_btn_check);

        essenceTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        deliverTab.setOnClickListener(this);
        checkTab.setOnClickListener(this);

        // Each fragment is created once and reused; since switchFragment tags by class name, each
        // is added to the container at most once.
        essenceFragment = new EssenceFragment();
        newPostsFragment = new NewPostsFragment();
        deliverFragment = new DeliverDraftFragment();
        checkFragment = new CheckDraftFragment();

        // Set before the first switch because onKeyDown uses this flag to choose which adapter's
        // floating view to check.
        App.isEssenceShowing= true;
        switchFragment(essenceFragment, true);
    }

    /**
     * With replace true, back stack entries are popped and the container replaced, then the title
     * reset to the logo with the personal icon and the essence tab selected, so it suits only the
     * initial essence fragment. With replace false every visible fragment is hidden and the target
     * shown if its tag already exists, otherwise added; for example, essence to check the first
     * time hides essence and adds check, and returning to essence shows it without recreating it.
     */
    private void switchFragment(Fragment fragment, boolean replace) {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            String tag = fragment.getClass().getName();
            if (replace) {
                int backStackNum = manager.getBackStackEntryCount();
                for (int i = 0; i < backStackNum; i++) {
                    // popBackStack only queues a pop, so the entry count is read once before the
                    // loop rather than rechecked.
                    manager.popBackStack();
                }
                ft.replace(R.id.fl_layout, fragment, tag);
                updateTitleBar(null, R.mipmap.ic_personal);
                selectTab(essenceTab);
            } else {
                for (Fragment f : manager.getFragments()) {
                    if (f != null && f.isVisible())
                        ft.hide(f);
                }
                if (manager.findFragmentByTag(tag) != null) {
                    ft.show(fragment);
                } else {
                    ft.add(R.id.fl_layout, fragment, tag);
                }
            }
            // commit schedules the transaction on the main thread; it has not run when this method
            // returns.
            ft.commit();
        }
    }

    /**
     * Clears all four tabs and then selects the given one; onClick later reads isSelected to
     * decide what the operate button does.
     */
    private void selectTab(View view) {
        essenceTab.setSelected(false);
        newTab.setSelected(false);
        deliverTab.setSelected(false);
        checkTab.setSelected(false);
        view.setSelected(true);
    }

    /**
     * A null title shows the logo instead of text. resBgId is either one of the two sentinels or a
     * drawable for the operate button background; only HIDE_OPERATE makes operateLayout
     * unclickable.
     */
    public void updateTitleBar(String title, int resBgId) {
        if (title != null) {
            logoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }
        if (resBgId == HIDE_OPERATE) {
            warnView.setVisibility(View.GONE);
            operateButton.setVisibility(View.GONE);
            operateLayout.setClickable(false);
        } else if (resBgId == SHOW_WARN) {
            operateButton.setVisibility(View.GONE);
            warnView.setVisibility(View.VISIBLE);
            operateLayout.setClickable(true);
        } else {
            operateButton.setVisibility(View.VISIBLE);
            warnView.setVisibility(View.GONE);
            operateButton.setBackgroundResource(resBgId);
            operateLayout.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_essence:
                selectTab(view);
                updateTitleBar(null, R.mipmap.ic_personal);
                App.isEssenceShowing= true;
                App.isCheckShowing=false;
                switchFragment(essenceFragment, false);
                break;
            case R.id.ll_btn_new:
                selectTab(view);
                // This tab is titled with the main_essence string, while the essence tab itself
                // shows the logo.
                updateTitleBar(getString(R.string.main_essence), R.mipmap.ic_personal);
                App.isEssenceShowing= false;
                App.isCheckShowing=false;
                switchFragment(newPostsFragment, false);
                break;
            case R.id.ll_btn_deliver:
                // An empty stored user id counts as logged out; the tab does not change and
                // LoginActivity opens instead.
                if(TextUtils.isEmpty(SpUtils.getUserId(MainActivity.this))){
                    Toast.makeText(MainActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                }else {
                    App.isCheckShowing=false;
                    selectTab(view);
                    updateTitleBar(getString(R.string.main_deliver_draft), HIDE_OPERATE);
                    switchFragment(deliverFragment, false);
                }
                break;
            case R.id.ll_btn_check:
                if(TextUtils.isEmpty(SpUtils.getUserId(MainActivity.this))){
                    Toast.makeText(MainActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                    MainActivity.this.startActivity(intent);
                }else {
                    // With this flag set, the next back press goes to checkFragment.onBackKey
                    // instead of the exit logic.
                    App.isCheckShowing=true;
                    selectTab(view);
                    updateTitleBar(getString(R.string.main_check_draft), SHOW_WARN);
                    switchFragment(checkFragment, false);
                }
                break;
            // All four report options from the dialog call checkFragment.reportDraft(3) and close
            // the dialog; they can only fire after showOperateDialog has assigned dialog.
            case R.id.tv_cheat:
                checkFragment.reportDraft(3);
                dialog.dismiss();
                break;
            case R.id.tv_erotic:
                checkFragment.reportDraft(3);
                dialog.dismiss();
                break;
            case R.id.tv_reaction:
                checkFragment.reportDraft(3);
                dialog.dismiss();
                break;
            case R.id.tv_other:
                checkFragment.reportDraft(3);
                dialog.dismiss();
                break;

            // On the essence or new tab this opens the personal center, otherwise the report
            // dialog; the deliver tab sets HIDE_OPERATE, which makes this area unclickable, so in
            // practice the dialog opens from the check tab.
            case R.id.rl_btn_operate:
                Intent intent=new Intent();
                if(essenceTab.isSelected()||newTab.isSelected()){
                    intent.setClass(MainActivity.this,PersonalCenterActivity.class);
                    MainActivity.this.startActivity(intent);
                }else {
                    showOperateDialog();
                }
                break;
        }
    }

    public RelativeLayout getOperateLayout() {
        return operateLayout;
    }

    private void showOperateDialog() {
        // The option views below route their clicks to this activity's onClick, which closes the
        // dialog through this field.
        dialog = NiftyDialogBuilder.getInstance(this);
        effectsType = EffectsType.SlideBottom;
        dialog.withTitle(null).isCancelableOnTouchOutside(true).withDuration(500)
                .withEffect(effectsType).setCustomView(R.layout.layout_dialog_warn, this).show();

        dialog.findViewById(R.id.tv_cheat).setOnClickListener(this);// 欺诈
        dialog.findViewById(R.id.tv_erotic).setOnClickListener(this);// 色情
        dialog.findViewById(R.id.tv_reaction).setOnClickListener(this);// 反感
        dialog.findViewById(R.id.tv_other).setOnClickListener(this);// 其他
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tab switches requested through an intent skip the login check that onClick performs for
        // the same tabs.
        flag = intent.getStringExtra("flag");
        if ("check".equals(flag)) {
            App.isCheckShowing=true;
            selectTab(checkTab);
            updateTitleBar(getString(R.string.main_check_draft), SHOW_WARN);
            switchFragment(checkFragment, false);
        }
        if ("deliver".equals(flag)) {
            App.isCheckShowing=false;
            selectTab(deliverTab);
            updateTitleBar(getString(R.string.main_deliver_draft),HIDE_OPERATE);
            switchFragment(deliverFragment, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the essence fragment's hidden hook directly, because pausing the activity does not
        // trigger onHiddenChanged; it runs whichever tab is showing.
        if (essenceFragment != null) {
            essenceFragment.onHiddenChanged(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press trace: on the check tab the first press calls onBackKey, clears the flag and
        // returns true; otherwise a visible floating view on the current list's adapter is removed
        // and the press consumed; only then does DoubleClickExitHelper decide. Other keys get the
        // default handling.
        boolean res = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(App.isCheckShowing) {
                checkFragment.onBackKey();
                App.isCheckShowing=false;
            } else {
                // Which list is examined depends only on isEssenceShowing; when it is false the
                // new-posts adapter is checked.
                if(App.isEssenceShowing) {
                    if(essenceFragment.getRecycleAdapter()!=null) {
                        if(essenceFragment.getRecycleAdapter().getFloatingView()!=null&&essenceFragment.getRecycleAdapter().getFloatingView().getVisibility()==View.VISIBLE) {
                            essenceFragment.getRecycleAdapter().removeFloatingView();
                            return res;
                        }
                    }
                } else {
                    if(newPostsFragment.getJokeAdapter()!=null) {
                        if (newPostsFragment.getJokeAdapter().getFloatingView() != null && newPostsFragment.getJokeAdapter().getFloatingView().getVisibility() == View.VISIBLE) {
                            newPostsFragment.getJokeAdapter().removeFloatingView();
                            return res;
                        }
                    }
                }
                res = exitHelper.handleBackKey(keyCode, event);
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so UMShareAPI can complete flows started from this activity or its
        // fragments.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured on the first focus gain because the window is laid out by then; the visible
        // display frame leaves out areas such as the status bar.
        if(hasFocus) {
            if(firstFocus) {
                Rect r = new Rect();
                Window window = MainActivity.this.getWindow();
                View view = window.getDecorView();
                view.getWindowVisibleDisplayFrame(r);
                screenHeight = r.height();
                firstFocus=false;
                App.screenHeight=screenHeight;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 321:
                // Only the first result is examined, which belongs to WRITE_EXTERNAL_STORAGE as
                // the first requested permission; a grant needs no action, and a denial warns that
                // submitting and saving may fail.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(MainActivity.this, "拒绝此权限可能导致提交，保存等操作异常。设置-->应用管理--->开心段子中打开读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
