/*
 * Applies widths and heights to views and dialogs. Design sizes go through SaveUtil.getScaledSize,
 * whose result is read as width at index 0 and height at index 1. Pixel sizes go straight to
 * setHandW. In every path, 0 means leave that dimension as it is.
 */
package com.priberen.xintoumama.util;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priberen.xintoumama.AppController;

/**
 * 按设计稿尺寸设置控件宽高
 */
public class ViewParamsSetUtil {

    /**
     * 设置控件宽高：w、h是宽为base px的设计稿上的尺寸，按屏幕宽度等比缩放，0表示不改
     */
    public static void setViewParams(View view, int w, int h, float base) {
        setViewParams(view, w, h, true, base);
    }

    /**
     * 设置控件宽高：w、h是宽为base px的设计稿上的尺寸，按屏幕宽度等比缩放，0表示不改
     *
     * @param fixed true 宽高固定为该尺寸；false 该尺寸为最小宽高，内容更多时可以变大
     */
    public static void setViewParams(View view, int w, int h, boolean fixed, float base) {
        int[] wh = SaveUtil.getScaledSize(w, h, base);
        if (fixed) {
            // A view without layout params gets plain WRAP_CONTENT params, so the given dimensions
            // have an object to go into.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // setHandW takes height before width, hence wh[1] then wh[0].
            setHandW(view, params, wh[1], wh[0]);
        } else {
            // Minimum sizes let the view still grow with its content; each one is set only when
            // its design value is nonzero.
            if (w != 0) {
                view.setMinimumWidth(wh[0]);
            }
            if (h != 0) {
                view.setMinimumHeight(wh[1]);
            }
        }
    }

    /**
     * 设置LinearLayout中控件的高、宽(px)，0表示不改
     */
    public static void setViewHandW_lin(View view, int h, int w) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        setHandW(view, params, h, w);
    }

    /**
     * 设置FrameLayout中控件的高、宽(px)，0表示不改
     */
    public static void setViewHandW_fra(View view, int h, int w) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        setHandW(view, params, h, w);
    }

    private static void setHandW(View view, ViewGroup.LayoutParams params, int h, int w) {
        // Only 0 is skipped, so constants such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
        // through.
        if (w != 0) {
            params.width = w;
        }
        if (h != 0) {
            params.height = h;
        }
        // Called even when params is the view's own object, because changing its fields alone does
        // not request a new layout.
        view.setLayoutParams(params);
    }

    /**
     * dialog显示在屏幕底部，宽度占满屏幕
     */
    public static void setDialogPosition(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // setAttributes pushes the new width to the window, which must already exist, as it does
        // from onCreate on.
        lp.width = AppController.screenWidth;
        window.setAttributes(lp);
    }
}
