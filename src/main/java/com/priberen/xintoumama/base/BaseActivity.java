/*
 * Base for the app's activities, adding opt-in behaviours to FragmentActivity. onCreate applies
 * the status bar style unless a subclass overrides shouldSetStatusBar to return false.
 * overrideTransition plays the open or close animation. Two flags, both false by default and set
 * by subclasses, turn on hiding the soft keyboard on outside touches and forwarding activity
 * results to the share SDK.
 */
package com.priberen.xintoumama.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.MyStatusBarUtil;
import com.umeng.socialize.UMShareAPI;

/**
 * 页面基类：状态栏、切换动画、点击空白处收起键盘
 */
public class BaseActivity extends FragmentActivity {
    // 点击输入框以外的地方是否收起键盘
    private boolean hideKeyboardOnTouch;
    // 是否在此页面分享
    private boolean shareEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldSetStatusBar()) {
            MyStatusBarUtil.setStatusBarUpperAPI(this, true);
        }
    }

    /**
     * 是否由基类设置状态栏，自己设置状态栏的页面返回false
     */
    protected boolean shouldSetStatusBar() {
        return true;
    }

    /**
     * 页面切换动画
     *
     * @param type 1 关闭页面，2 打开页面
     */
    public void overrideTransition(int type) {
        // Any type other than 1 or 2 plays no custom animation.
        if (type == 1) {
            overridePendingTransition(0, R.anim.trans_lift_out);
        } else if (type == 2) {
            overridePendingTransition(R.anim.trans_right_in, 0);
        }
    }

    public void setHideKeyboardOnTouch(boolean hideKeyboardOnTouch) {
        this.hideKeyboardOnTouch = hideKeyboardOnTouch;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super always runs first; results are forwarded only on pages that called
        // setShareEnabled(true).
        super.onActivityResult(requestCode, resultCode, data);
        // 分享页面把分享平台返回的结果交给分享组件
        if (shareEnabled) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, so one tap hides the keyboard once rather than on every
        // move.
        if (hideKeyboardOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            // The bounds are the view's on-screen position plus its width and height, so a touch
            // inside the focused EditText leaves the keyboard up.
            if (focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationOnScreen(location);
                if (ev.getRawX() < location[0] || ev.getRawX() > location[0] + focus.getWidth()
                        || ev.getRawY() < location[1] || ev.getRawY() > location[1] + focus.getHeight()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }
}
