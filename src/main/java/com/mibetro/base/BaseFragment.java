/*
 * Base for fragments, with the same signed-request helpers as BaseActivity plus a disk cache for
 * lists using Java serialization. sendGetRequest sets refreshLayout, errorView and loadingView
 * from isLoading and isRefreshing. When a full-screen request finds no network, it calls the
 * onNoNetwork hook. saveList and loadList build paths from dataDir, which is set in onCreate, so
 * they must run after it.
 */
package com.mibetro.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.RequestParams;
import com.mibetro.callback.MyJsonCallBack;
import com.mibetro.utils.MD5Utils;
import com.mibetro.utils.NetworkUtils;
import com.mibetro.utils.SpUtils;
import com.mibetro.view.SwipeRefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class BaseFragment extends Fragment {
  private static final String TAG = "BaseFragment";
  public boolean isRefreshing = false;
  public boolean isLoading = false;
  public View rootView;
  public SwipeRefreshLayout refreshLayout;
  public View errorView;
  public View loadingView;

  private String dataDir;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every cache file is dataDir + name + ".txt"; for example, "jokes" becomes …/model/jokes.txt.
    // Before onCreate runs, dataDir is null and the path would begin with "null".
    dataDir = "/data/data/com.mibetro/model/";
  }

  /**
   * Unlike the activity version, the offline toast appears in both branches. The full-screen
   * branch delegates to onNoNetwork instead of showing errorView itself.
   */
  public void sendGetRequest(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(getContext());
    url += "?skey=" + skey + "&&token=" + usertoken;
    if (NetworkUtils.isNetworkAvailable(getContext())) {
      // display loading indicator
      if(isLoading || isRefreshing){
        refreshLayout.setRefreshing(true);
      }else{
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
      }
      OkHttpUtils.get(url).params(params).execute(cb);
    } else {
      if (isRefreshing || isLoading) {
        refreshLayout.setRefreshing(false);
      } else {
        onNoNetwork();
      }
      Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
    }

  }


  public void sendGetRequestSilently(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(getContext());
    url += "?skey=" + skey + "&&token=" + usertoken;

    if (NetworkUtils.isNetworkAvailable(getContext())) {
      OkHttpUtils.get(url).params(params).execute(cb);
    } else {
      Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
    }

  }

  public void sendPostRequest(String url, RequestParams params, MyJsonCallBack<? extends Object> cb) {
    String skey = MD5Utils.generateHourlyToken();
    String usertoken = SpUtils.getToken(getContext());
    url += "?skey=" + skey + "&&token=" + usertoken;
    if (NetworkUtils.isNetworkAvailable(getContext())) {
      OkHttpUtils.post(url).params(params).execute(cb);
    } else {
      Toast.makeText(getContext(), "网络连接不可用，请检查网络", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Empty hook that subclasses override to show their own offline state when a non-refresh request
   * finds no network.
   */
  public void onNoNetwork() {
  }

  private File cacheFile;
  private FileOutputStream cacheOutput = null;
  private ObjectOutputStream objectOutput = null;
  private FileInputStream cacheInput = null;
  private ObjectInputStream objectInput = null;

  /**
   * Writes the whole list as one serialized object, replacing the file's earlier content. Elements
   * must be Serializable; otherwise the write fails, the error is only logged, and the file is
   * left in a state loadList cannot read.
   */
  public <T> void saveList(List<T> list, String fileName) {
    try {
      cacheFile = new File(dataDir + fileName + ".txt");
      // Parent folders and the file are created first, so the stream opens even on first use.
      if (!cacheFile.getParentFile().exists()) {
        cacheFile.getParentFile().mkdirs();
      }
      if (!cacheFile.exists()) {
        cacheFile.createNewFile();
      }
      cacheOutput = new FileOutputStream(cacheFile.toString());

      objectOutput = new ObjectOutputStream(cacheOutput);
      objectOutput.writeObject(list);
    } catch (Exception e) {
      Log.d(TAG, e.toString());
    } finally {
      // Closes the object stream before the file stream; closing the wrapper flushes its buffered
      // bytes into the file first.
      if (objectOutput != null) {
        try {
          objectOutput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (cacheOutput != null) {
        try {
          cacheOutput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }


  }

  /**
   * Returns null when the file is missing, unreadable or not a serialized list. The element cast
   * is unchecked, so a wrong element type only fails later, when items are used.
   */
  public <T> List<T> loadList(String fileName) {
    List<T> list = null;
    try {
      cacheInput = new FileInputStream(dataDir + fileName + ".txt");

      objectInput = new ObjectInputStream(cacheInput);
      list = (List<T>) objectInput.readObject();
    } catch (Exception e) {
      Log.d(TAG, e.toString());
    } finally {
      if (objectInput != null) {
        try {
          objectInput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (cacheInput != null) {
        try {
          cacheInput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Callers must handle null, which is also what they get when nothing was ever saved under this
    // name.
    return list;
  }
}
