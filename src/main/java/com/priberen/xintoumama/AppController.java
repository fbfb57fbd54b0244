/*
 * Holds process-wide state for the app: onCreate stores the singleton, the screen width and the
 * app and screenshot directories under external storage, and registers lifecycle callbacks that
 * keep a list of every activity created and not yet destroyed. Other code reads the static fields
 * after onCreate has run, gets one shared Volley queue through getRequestQueue, and calls exitApp
 * to finish every tracked activity.
 */
package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局的屏幕宽度、目录和请求队列，并记录打开的页面以便退出应用
 */
public class AppController extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    private static AppController instance;
    // 屏幕宽度(px)
    public static int screenWidth;
    // 应用文件目录
    public static File appDir;
    // 截图目录
    public static File screenshotDir;
    // 版本检测通过后为true，之后的页面不再检测
    public static boolean versionChecked = false;

    private RequestQueue requestQueue;
    /**
     * Filled and emptied only by the lifecycle callbacks registered in onCreate; exitApp reads it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        appDir = new File(Environment.getExternalStorageDirectory(), "xintoumama");
        screenshotDir = new File(appDir, "screenshot");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and then reused, so all callers share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * 退出应用：关闭所有打开的页面
     */
    public static void exitApp(Context context) {
        // Loops over a copy so that removals made by onActivityDestroyed cannot change the list
        // while it is being iterated.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            activity.finish();
        }
    }
}
