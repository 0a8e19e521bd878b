/*
 * Application subclass that stores itself as a static singleton when created and holds static
 * flags that several screens read and write. getInstance returns null until onCreate has run.
 */
package com.mibetro.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存单例、已打开的界面和各界面共用的标记
 */
public class App extends Application {

    private static App instance;

    /** 投票或评论后置为 true，精华页回到前台时刷新列表 */
    public static boolean needsRefresh;
    /** 投票或评论后置为 true，最新页和标签页回到前台时刷新列表 */
    public static boolean dataChanged;
    /** 主界面当前显示的是否为精华页 */
    public static boolean isEssenceShowing;
    /** 主界面当前显示的是否为审核页 */
    public static boolean isCheckShowing;
    /** 主界面可见区域的高度（px） */
    public static int screenHeight;

    /**
     * Every activity passed to addActivity, in the order added; the same activity added twice
     * appears twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
