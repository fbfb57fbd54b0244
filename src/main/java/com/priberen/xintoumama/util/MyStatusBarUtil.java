/*
 * Switches between a white status bar with dark icons and a transparent bar drawn over the page.
 * Below Android 6.0, where the light-bar flag does not exist, it does nothing.
 */
package com.priberen.xintoumama.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：6.0(M)以上才设置，页面里的状态栏占位条也只在M以上显示
 */
public class MyStatusBarUtil {

    /**
     * @param lightBar true 白色状态栏、深色文字，页面排在状态栏下面；
     *                 false 透明状态栏、浅色文字，页面延伸到状态栏后面(由页面自己留出状态栏高度)
     */
    public static void setStatusBarUpperAPI(Activity activity, boolean lightBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (lightBar) {
                window.setStatusBarColor(Color.WHITE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
                // setSystemUiVisibility replaces all flags, so this also drops a light-bar flag
                // from an earlier call.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }
}
