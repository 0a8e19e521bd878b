/*
 * Base screen for the app's activities. It registers each instance with App, asks for storage
 * permission on Android 6.0 and later, and reports resume and pause to the Umeng analytics agent.
 * It also offers request, keyboard and input-check helpers. Every request is signed by appending
 * an skey and the stored user token to the URL before it goes to OkHttpUtils. sendGetRequest also
 * drives the shared loading state, so subclasses must assign refreshLayout, errorView and
 * loadingView first.
 */
package com.mibetro.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.R;
import com.mibetro.activity.SwipeBackActivity;
import com.mibetro.app.App;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends SwipeBackActivity {

  private int requestCode;
  public View errorView;
  public View loadingView;
  public SwipeRefreshLayout refreshLayout;
  public boolean isRefreshing = false;
  public boolean isLoading = false;

  /**
   * Builds JSON with "mac" and "device_id". An empty device id falls back to the MAC address and
   * then to Settings.Secure.ANDROID_ID. Any exception, such as a SecurityException from the
   * telephony lookup, makes the method return null.
   */
  public static String getDeviceInfo(Context context) {
    try {
      org.json.JSONObject json = new org.json.JSONObject();
      android.telephony.TelephonyManager tm =
          (android.telephony.TelephonyManager) context
              .getSystemService(Context.TELEPHONY_SERVICE);

      String device_id = tm.getDeviceId();
      android.net.wifi.WifiManager wifi =
          (android.net.wifi.WifiManager) context
              .getSystemService(Context.WIFI_SERVICE);

      String mac = wifi.getConnectionInfo().getMacAddress();
      json.put("mac", mac);

      if (TextUtils.isEmpty(device_id)) {
        device_id = mac;
      }

      if (TextUtils.isEmpty(device_id)) {
        device_id = android.provider.Settings.Secure.getString(
            context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);
      }

      json.put("device_id", device_id);

      return json.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    enableEdgeTracking();

    getDeviceInfo(this);
    App.getInstance().addActivity(this);

    //6.0及以上需动态申请读写权限
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Runtime permission requests exist only from API 23 (M); on older releases storage access
      // is granted at install, so nothing is asked.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Request code 321 links this request to its case in onRequestPermissionsResult. WRITE is
        // listed first, so grantResults[0] there is the write permission's result.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 321);
      }
    }
  }

  private boolean checkPermission = true;

  /**
   * The layout must contain tv_title_bar and ll_btn_back; otherwise findViewById returns null and
   * this throws. The back area is made visible and finishes the activity when tapped.
   */
  public void initTitleBar(String title) {

    TextView tvTitle = (TextView) this.findViewById(R.id.tv_title_bar);
    tvTitle.setText(title);
    //  back layer
    RelativeLayout llBack = (RelativeLayout) this.findViewById(R.id.ll_btn_back);
    llBack.setVisibility(View.VISIBLE);
    llBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  /**
   * isLoading or isRefreshing chooses the indicator: true shows only the pull spinner, false hides
   * errorView and shows the full-screen loadingView. If the network is down, nothing is sent:
   * during refresh or load-more the spinner is stopped, otherwise errorView is shown, and both
   * cases show a toast.
   */
  public void sendGetRequest(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(this);
    url += "?skey=" + skey + "&&token=" + usertoken;
    //Support network condition
    if (NetworkUtils.isNetworkAvailable(this)) {
      // display loading view
      if (isLoading || isRefreshing) {
        refreshLayout.setRefreshing(true);
      } else {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
      }

      // A null params is sent as a bare GET; otherwise OkHttpUtils attaches the params.
      if (params == null) {
        OkHttpUtils.get(url).execute(cb);
      } else {
        OkHttpUtils.get(url).params(params).execute(cb);
      }
    } else {
      if (isRefreshing || isLoading) {
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        refreshLayout.setRefreshing(false);
      } else {
        errorView.setVisibility(View.VISIBLE);
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Uses the same signing and network check as sendGetRequest but never touches refreshLayout,
   * errorView or loadingView, so it works before those views are assigned. Only a toast reports a
   * missing network.
   */
  public void sendGetRequestSilently(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(this);
    url += "?skey=" + skey + "&&token=" + usertoken;

    if (NetworkUtils.isNetworkAvailable(this)) {
      OkHttpUtils.get(url).params(params).execute(cb);
    } else {
      Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * POST variant: skey and token still go in the URL, while params are passed to OkHttpUtils as
   * the post parameters. No loading UI is shown.
   */
  public void sendPostRequest(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(this);
    url += "?skey=" + skey + "&&token=" + usertoken;
    if (NetworkUtils.isNetworkAvailable(this)) {
      OkHttpUtils.post(url).params(params).execute(cb);
    } else {
      Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
    }

  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
    View focus = this.getCurrentFocus();
    // With no focused view there is no window token to hide from, so the method returns without
    // touching the keyboard.
    if (focus == null) {
      return;
    }
    imm.hideSoftInputFromWindow(focus.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);

  }

  public void toggleKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

  }

  public boolean isValidPhone(String phoneNumber) {
    // Accepts eleven digits: a 1, then 3, 5, 7 or 8, then nine more. For example, "13812345678"
    // passes, while "12812345678" and "1381234567" fail. A null argument throws from matcher.
    Pattern pattern = Pattern.compile("^[1][3578][0-9]{9}$"); // 验证手机号
    Matcher matcher = pattern.matcher(phoneNumber);
    return matcher.matches();
  }

  public boolean isValidEmail(String email) {
    Pattern pattern = Pattern
        .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    Matcher matcher = pattern.matcher(email);
    return matcher.matches();

  }

  public boolean isNumeric(String str) {
    // matches() needs the whole string to be digits, so "" and "12a" give false and "007" gives
    // true.
    Pattern pattern = Pattern.compile("[0-9]+"); // Validate numerical
    Matcher isNum = pattern.matcher(str);
    return isNum.matches();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The onResume/onPause pair lets the analytics agent time this activity's session, so
    // overriding subclasses must call super.
    MobclickAgent.onResume(this);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first result, the write permission, is checked. An empty grantResults array, as
    // when the request is interrupted, is skipped.
    switch (requestCode) {
      case 321:
        if (grantResults.length == 0) {
          break;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          /**
           *Nothing to do and free to load image
           */
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
          Toast.makeText(BaseActivity.this, "拒绝此权限可能导致提交，保存等操作异常。设置-->应用管理--->开心段子中打开读写权限",
              Toast.LENGTH_SHORT).show();
        }

        break;
    }


  }
}
