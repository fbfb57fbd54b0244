/*
 * A Dialog that hides the soft keyboard when the user taps outside the focused EditText.
 * dispatchTouchEvent tracks whether the gesture moved. On a lift without movement it asks
 * clearFocusIfOutside to test the tap, and hides the keyboard when focus was dropped. Every event
 * still reaches the base Dialog.
 */
package com.priberen.xintoumama.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHideDialog extends Dialog {
    /**
     * Set by any ACTION_MOVE and reset by the next ACTION_UP, so drags never close the keyboard.
     */
    private boolean moved;
    private Context context;

    public KeyboardHideDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public KeyboardHideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected KeyboardHideDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    View view = getCurrentFocus();
                    // getCurrentFocus may return null; clearFocusIfOutside then returns false, so
                    // view is used here only when it is an EditText.
                    if (this.clearFocusIfOutside(view, event)) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    return super.dispatchTouchEvent(event);
                } else {
                    // A lifted drag only clears the flag for the next gesture.
                    moved = false;
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断触屏位置是否在EditText中，如果不在，则清除其焦点
     *
     * @param view  要处理的视图，通常是当前窗口中带有焦点的视图
     * @param event 触屏事件，通过坐标判断触屏位置
     * @return 触屏位置是否在EditText之外
     */
    public boolean clearFocusIfOutside(View view, MotionEvent event) {
        // Worked case: an EditText at (40, 100) sized 200 by 50 spans x 40..240 and y 100..150. A
        // tap at (250, 120) is outside, so true is returned. Edge points count as outside because
        // the checks are strict.
        boolean isHidden = false;
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // Turning focusable off drops the focus; turning focusable in touch mode back on
                // lets a later tap focus the field again.
                view.setFocusable(false);
                view.setFocusableInTouchMode(true);
                isHidden = true;
            }
        }
        return isHidden;
    }
}
